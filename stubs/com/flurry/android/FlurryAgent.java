/* Stand-in for the Flurry Analytics SDK's com.flurry.android.FlurryAgent (not rebuilt here): keeps its settings, sends nothing. */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
    private static boolean logEnabled;
    private static String apiKey;
    private static long continueSessionMillis;
    private static boolean captureUncaughtExceptions;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void setContinueSessionMillis(long millis) {
        continueSessionMillis = millis;
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        captureUncaughtExceptions = capture;
    }

    /**
     * Sessions and events are dropped here, whereas Flurry records them and sends them to its
     * servers.
     */
    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, boolean timed) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }
}
