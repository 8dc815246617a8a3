/*
 * Sets the clean layout to GONE once the animation it listens to ends, so the layout stops taking
 * space. Start and repeat do nothing.
 */
package com.velmetro.battery;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class HideViewListener implements AnimationListener {

	final CleanRunningAppActivity activity;

	HideViewListener(CleanRunningAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.cleanLayout.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
