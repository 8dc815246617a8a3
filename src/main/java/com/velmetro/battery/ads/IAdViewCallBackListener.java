/*
 * Callbacks for when a native ad loads, fails to load or is clicked.
 */
package com.velmetro.battery.ads;

import com.velmetro.battery.ads.adsbean.NativeAdBase;

public interface IAdViewCallBackListener {
    void adviewLoad(NativeAdBase nativeAd);

    void adviewLoadError(NativeAdBase nativeAd);
    void adviewClick(NativeAdBase nativeAd);
}
