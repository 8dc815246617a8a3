/* Stand-in for the DU ad SDK's listener of one native ad (obfuscated com.duapps.ad.c_2; not rebuilt here). */
package com.duapps.ad;

public interface c_2 {
    void onError(e_2 ad, a_2 error);

    void onAdLoaded(e_2 ad);

    void onClick(e_2 ad);
}
