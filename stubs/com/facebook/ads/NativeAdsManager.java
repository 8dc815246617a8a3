/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdsManager (an ad service, not
 * rebuilt here): with a network a load serves the requested number of plain NativeAds; without one
 * it reports an error. Callbacks are posted to the main looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    private final Context context;
    private final String placementId;
    private final int count;
    private Listener listener;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        // When connected, exactly count ads are made locally, whereas Audience Network requests
        // them and may deliver fewer.
        final boolean connected = NativeAd.isConnected(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    ads.clear();
                    next = 0;
                    for (int i = 0; i < count; i++) {
                        NativeAd ad = new NativeAd(context, placementId);
                        ad.fill();
                        ads.add(ad);
                    }
                }
                if (listener == null) {
                    return;
                }
                if (connected) {
                    listener.onAdsLoaded();
                } else {
                    listener.onAdError(new AdError());
                }
            }
        });
    }

    /** The loaded ads in turn; null once all have been taken. */
    public NativeAd nextNativeAd() {
        return next < ads.size() ? ads.get(next++) : null;
    }
}
