/* Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger (not rebuilt here): logs nothing. */
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    /**
     * Does nothing, unlike the Facebook SDK, which logs an app activation event.
     */
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
