/*
 * Ad callback for the battery saver screen: a successful load makes the fragment's ad card
 * visible, while clicks and load errors do nothing.
 */
package com.velmetro.battery.fragment;

import android.view.View;

import com.velmetro.battery.ads.IAdViewCallBackListener;
import com.velmetro.battery.ads.adsbean.NativeAdBase;

class AdListener2 implements IAdViewCallBackListener {
	final BatterySaverFragment fragment;

	AdListener2(BatterySaverFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void adviewLoad(NativeAdBase base) {
		fragment.adContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void adviewClick(NativeAdBase base) {
	}

	@Override
	public void adviewLoadError(NativeAdBase base) {
	}
}
