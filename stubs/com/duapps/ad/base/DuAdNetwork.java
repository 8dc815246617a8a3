/* Stand-in for the DU ad SDK's initialiser com.duapps.ad.base.DuAdNetwork (not rebuilt here): keeps the placement configuration it is given. */
package com.duapps.ad.base;

import android.content.Context;

public final class DuAdNetwork {
    private static String config;

    private DuAdNetwork() {
    }

    /** json: {"native":[{"pid":…,"fbids":[…]}]}. */
    public static void init(Context context, String json) {
        config = json;
    }
}
