/* Stand-in for the Fabric SDK's io.fabric.sdk.android.Fabric (not rebuilt here): keeps the kits, starts nothing. */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static Kit[] kits;

    private Fabric() {
    }

    /**
     * Fabric's with returns the instance; this returns void.
     */
    public static void with(Context context, Kit... withKits) {
        kits = withKits;
    }
}
