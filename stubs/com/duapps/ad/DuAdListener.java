/* Stand-in for the DU ad SDK's listener of one native ad com.duapps.ad.DuAdListener (not rebuilt here). */
package com.duapps.ad;

public interface DuAdListener {
    void onError(DuNativeAd ad, AdError error);

    void onAdLoaded(DuNativeAd ad);

    void onClick(DuNativeAd ad);
}
