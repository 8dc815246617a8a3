/*
 * Both checks go through getActiveNetworkInfo. A missing ConnectivityManager and the absence of an
 * active network both come back as null, which both checks treat as false.
 */
package com.velmetro.battery.util.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks on the active network (needs ACCESS_NETWORK_STATE).
 */
public class NetworkUtil {

    /**
     * True if the active network is connected and can pass data.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // isConnected is stricter than isAvailable: while a network is still connecting, only
        // isNetworkAvailable returns true.
        return info != null && info.isConnected();
    }

    /**
     * True if connectivity is possible on the active network, even if it is not connected yet.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
