/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (an ad service, not rebuilt
 * here): with a network a load serves one plain ad, without images, whose title names the
 * placement id; without one it reports an error. Callbacks are posted to the main looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    private final Context context;
    private final String placementId;
    private AdListener listener;
    private String title;
    private String body;
    private String callToAction;
    private View registeredView;

    /** An ad image; none is ever served, so no instance is made. */
    public static class Image {
    }

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Reports onAdLoaded or onError later on the main looper, to the listener set at that time. */
    public void loadAd() {
        // Nothing is requested: when connected, fill() makes up the content from the placement id,
        // whereas Audience Network fetches the ad from its servers.
        final boolean connected = isConnected(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    fill();
                }
                if (listener == null) {
                    return;
                }
                if (connected) {
                    listener.onAdLoaded(NativeAd.this);
                } else {
                    listener.onError(NativeAd.this, new AdError());
                }
            }
        });
    }

    /** Gives this ad its plain content. */
    void fill() {
        title = "Ad " + placementId;
        body = "A plain ad for placement " + placementId + ".";
        callToAction = "Open";
    }

    public void destroy() {
        listener = null;
        registeredView = null;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public String getAdBody() {
        return body;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdChoicesIcon() {
        return null;
    }

    /** Served ads have no images, so there is never anything to show. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /**
     * Only keeps the view: no click or impression tracking is attached, so onAdClicked never
     * fires, unlike Audience Network.
     */
    public void registerViewForInteraction(View view) {
        registeredView = view;
    }

    static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
