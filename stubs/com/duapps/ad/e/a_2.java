/* Stand-in for the DU ad SDK's listener of a several-ad load (obfuscated com.duapps.ad.e.a_2; not rebuilt here). */
package com.duapps.ad.e;

import java.util.List;

public interface a_2 {
    /** nativeAds holds com.duapps.ad.b.a.a_2 items. */
    void onAdLoaded(List nativeAds);

    void onAdError(com.duapps.ad.a_2 error);
}
