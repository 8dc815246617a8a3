/*
 * Stand-in for the DU ad SDK's manager that loads several ads at once (obfuscated
 * com.duapps.ad.e.b_2; an ad service, not rebuilt here): with a network a load delivers the
 * requested number of plain ads; without one it reports an error. Callbacks are posted to the main
 * looper.
 */
package com.duapps.ad.e;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private final Context context;
    private final int placementId;
    private final int count;
    private a_2 listener;

    public b_2(Context context, int placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    /** Sets or, with null, clears the listener. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads: onAdLoaded or onAdError comes later on the main looper. */
    public void a() {
        final boolean connected = isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (connected) {
                    List<com.duapps.ad.b.a.a_2> ads = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        ads.add(new com.duapps.ad.b.a.a_2(placementId));
                    }
                    listener.onAdLoaded(ads);
                } else {
                    listener.onAdError(new com.duapps.ad.a_2());
                }
            }
        });
    }

    /** Releases the manager; no callback follows. */
    public void b() {
        listener = null;
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
