/* Stand-in for the Facebook SDK's com.facebook.FacebookSdk (a sign-in service's SDK, not rebuilt here): remembers that it was initialised. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;

    private FacebookSdk() {
    }

    /**
     * Only sets a flag; the Facebook SDK's call sets the SDK up.
     */
    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}
