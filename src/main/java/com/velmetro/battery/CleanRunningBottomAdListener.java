/*
 * Shows the clean screen's second ad container once its native ad loads. Clicks and load errors
 * leave the container as it was.
 */
package com.velmetro.battery;

import android.view.View;

import com.velmetro.battery.ads.IAdViewCallBackListener;
import com.velmetro.battery.ads.adsbean.NativeAdBase;

class CleanRunningBottomAdListener implements IAdViewCallBackListener {

    final CleanRunningAppActivity activity;

    CleanRunningBottomAdListener(CleanRunningAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void adviewLoad(NativeAdBase view) {
        activity.adContainer2.setVisibility(View.VISIBLE);
    }

    @Override
    public void adviewClick(NativeAdBase view) {

    }

    @Override
    public void adviewLoadError(NativeAdBase view) {

    }
}
