/*
 * Stand-in for the DU ad SDK's native ad with its own loader, com.duapps.ad.DuNativeAd (an ad
 * service, not rebuilt here): with a network a load serves one plain ad, without images, whose
 * title names the placement id; without one it reports an error. Callbacks are posted to the main
 * looper.
 */
package com.duapps.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class DuNativeAd {
    private final Context context;
    private final int placementId;
    private final int cacheSize;
    private DuAdListener listener;
    private String title;
    private String body;
    private String callToAction;
    private View registeredView;

    public DuNativeAd(Context context, int placementId, int cacheSize) {
        this.context = context;
        this.placementId = placementId;
        this.cacheSize = cacheSize;
    }

    /** Sets the listener. */
    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    /** Loads: onAdLoaded or onError comes later on the main looper. */
    public void load() {
        // Nothing is requested: when connected, the ad's text is built from the placement id,
        // whereas the DU SDK fetches its ads from its servers; cacheSize is never read.
        final boolean connected = isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    title = "Ad " + placementId;
                    body = "A plain ad for placement " + placementId + ".";
                    callToAction = "Open";
                }
                if (listener == null) {
                    return;
                }
                if (connected) {
                    listener.onAdLoaded(DuNativeAd.this);
                } else {
                    listener.onError(DuNativeAd.this, new AdError());
                }
            }
        });
    }

    /** Releases the ad; no callback follows. */
    public void destory() {
        listener = null;
        registeredView = null;
    }

    /** Title. */
    public String getTitle() {
        return title;
    }

    /** Body text. */
    public String getShortDesc() {
        return body;
    }

    /** Call to action. */
    public String getCallToAction() {
        return callToAction;
    }

    /** Icon URL: served ads have none. */
    public String getIconUrl() {
        return null;
    }

    /** Large image URL: served ads have none. */
    public String getImageUrl() {
        return null;
    }

    /** Registers the view that takes the ad's clicks. */
    public void registerViewForInteraction(View view) {
        // Only keeps the view: no click handler is attached, so onClick never fires.
        registeredView = view;
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
