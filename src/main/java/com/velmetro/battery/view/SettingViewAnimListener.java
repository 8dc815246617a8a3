/*
 * Positions three dots on each animation frame as fractions of the setting view's measuredWidth,
 * taken from view.interpolate with the animated fraction, then requests a redraw. toggled swaps
 * the endpoint pair passed for dots 1 and 3, and dot 2 always gets 0.5 at both ends.
 */
package com.velmetro.battery.view;

import android.animation.ValueAnimator;

class SettingViewAnimListener implements ValueAnimator.AnimatorUpdateListener {

	final SettingView view;

	SettingViewAnimListener(SettingView view) {
		this.view = view;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		float fraction = animation.getAnimatedFraction();
		if (view.toggled) {
			view.dot1X = view.measuredWidth * view.interpolate(fraction, 0.35f, 0.65f);
			view.dot2X = view.measuredWidth * view.interpolate(fraction, 0.5f, 0.5f);
			view.dot3X = view.measuredWidth * view.interpolate(fraction, 0.65f, 0.35f);

		} else {
			view.dot1X = view.measuredWidth * view.interpolate(fraction, 0.65f, 0.35f);
			view.dot2X = view.measuredWidth * view.interpolate(fraction, 0.5f, 0.5f);
			view.dot3X = view.measuredWidth * view.interpolate(fraction, 0.35f, 0.65f);
		}
		view.postInvalidate();
	}


}
