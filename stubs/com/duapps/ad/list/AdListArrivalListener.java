/* Stand-in for the DU ad SDK's listener of a several-ad load, com.duapps.ad.list.AdListArrivalListener (not rebuilt here). */
package com.duapps.ad.list;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;

import java.util.List;

public interface AdListArrivalListener {
    void onAdLoaded(List<NativeAd> nativeAds);

    void onAdError(AdError error);
}
