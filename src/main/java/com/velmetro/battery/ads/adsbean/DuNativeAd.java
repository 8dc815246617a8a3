/*
 * Native ad type that adds nothing, so every method keeps NativeAdBase's empty or default
 * behaviour.
 */
package com.velmetro.battery.ads.adsbean;

import android.content.Context;

import com.velmetro.battery.ads.IAdViewCallBackListener;

public class DuNativeAd extends NativeAdBase{

    public DuNativeAd(Context ctx, int adType, IAdViewCallBackListener l, String viewId, long intervalTime){
        super(ctx, adType, l, viewId, intervalTime);
    }
}
