/*
 * Shows the gift screen's ad container once its native ad has loaded. Clicks and load errors leave
 * the container as it was.
 */
package com.velmetro.battery;

import android.view.View;

import com.velmetro.battery.ads.IAdViewCallBackListener;
import com.velmetro.battery.ads.adsbean.NativeAdBase;

class GiftAdListener implements IAdViewCallBackListener {

    final GiftAddActivity activity;

    GiftAdListener(GiftAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void adviewLoad(NativeAdBase view) {
        activity.adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void adviewClick(NativeAdBase view) {

    }

    @Override
    public void adviewLoadError(NativeAdBase view) {

    }
}
