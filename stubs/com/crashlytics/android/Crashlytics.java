/* Stand-in for Fabric Crashlytics' com.crashlytics.android.Crashlytics (not rebuilt here): a Kit that reports nothing. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    /**
     * Records nothing, unlike Crashlytics, which reports non-fatal exceptions.
     */
    public static void logException(Throwable throwable) {
    }
}
