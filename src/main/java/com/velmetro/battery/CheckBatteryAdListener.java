/*
 * Shows the check screen's card container once a native ad has loaded. Clicks and load errors do
 * nothing, so after a failed load the container keeps the visibility it had.
 */
package com.velmetro.battery;

import android.view.View;

import com.velmetro.battery.ads.IAdViewCallBackListener;
import com.velmetro.battery.ads.adsbean.NativeAdBase;

class CheckBatteryAdListener implements IAdViewCallBackListener {

    final CheckBatteryActivity activity;

    CheckBatteryAdListener(CheckBatteryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void adviewLoad(NativeAdBase view) {
        activity.cardContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void adviewClick(NativeAdBase view) {

    }

    @Override
    public void adviewLoadError(NativeAdBase view) {

    }
}
