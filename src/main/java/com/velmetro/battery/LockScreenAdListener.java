/*
 * Shows the lock screen's ad container when its native ad loads. Clicks and load errors change
 * nothing.
 */
package com.velmetro.battery;

import android.view.View;

import com.velmetro.battery.ads.IAdViewCallBackListener;
import com.velmetro.battery.ads.adsbean.NativeAdBase;

class LockScreenAdListener implements IAdViewCallBackListener {

    final LockScreenActivity activity;

    LockScreenAdListener(LockScreenActivity activity) {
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
