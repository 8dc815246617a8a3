/*
 * Gates ad requests on NetworkUtil.isNetworkConnected, so a network that is available but not yet
 * connected still blocks loading.
 */
package com.velmetro.battery.util.ui;

import android.content.Context;

/**
 * Decides whether an ad view may request an ad.
 */
public class AdLoadPolicy {

    /**
     * Ads are requested only while a network is connected, the same test the ad loaders make.
     */
    public static boolean canLoadAd(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }
}
