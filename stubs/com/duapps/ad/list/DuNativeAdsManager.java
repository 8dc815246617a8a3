/*
 * Stand-in for the DU ad SDK's manager that loads several ads at once,
 * com.duapps.ad.list.DuNativeAdsManager (an ad service, not rebuilt here): with a network a load delivers the
 * requested number of plain ads; without one it reports an error. Callbacks are posted to the main
 * looper.
 */
package com.duapps.ad.list;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class DuNativeAdsManager {
    private final Context context;
    private final int placementId;
    private final int count;
    private AdListArrivalListener listener;

    public DuNativeAdsManager(Context context, int placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    /** Sets or, with null, clears the listener. */
    public void setListener(AdListArrivalListener listener) {
        this.listener = listener;
    }

    /** Loads: onAdLoaded or onAdError comes later on the main looper. */
    public void load() {
        // No request is made: when connected, exactly count identical ads are built here, while
        // the DU SDK fetches its ads from its servers.
        final boolean connected = isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (connected) {
                    List<NativeAd> ads = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        ads.add(new NativeAd(placementId));
                    }
                    listener.onAdLoaded(ads);
                } else {
                    listener.onAdError(new AdError());
                }
            }
        });
    }

    /** Releases the manager; no callback follows. */
    public void destroy() {
        listener = null;
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
