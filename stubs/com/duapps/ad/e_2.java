/*
 * Stand-in for the DU ad SDK's native ad with its own loader (obfuscated com.duapps.ad.e_2; an ad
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

public class e_2 {
    private final Context context;
    private final int placementId;
    private final int cacheSize;
    private c_2 listener;
    private String title;
    private String body;
    private String callToAction;
    private View registeredView;

    public e_2(Context context, int placementId, int cacheSize) {
        this.context = context;
        this.placementId = placementId;
        this.cacheSize = cacheSize;
    }

    /** Sets the listener. */
    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** Loads: onAdLoaded or onError comes later on the main looper. */
    public void c() {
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
                    listener.onAdLoaded(e_2.this);
                } else {
                    listener.onError(e_2.this, new a_2());
                }
            }
        });
    }

    /** Releases the ad; no callback follows. */
    public void d() {
        listener = null;
        registeredView = null;
    }

    /** Title. */
    public String e() {
        return title;
    }

    /** Body text. */
    public String f() {
        return body;
    }

    /** Call to action. */
    public String i() {
        return callToAction;
    }

    /** Icon URL: served ads have none. */
    public String g() {
        return null;
    }

    /** Large image URL: served ads have none. */
    public String h() {
        return null;
    }

    /** Registers the view that takes the ad's clicks. */
    public void a(View view) {
        registeredView = view;
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
