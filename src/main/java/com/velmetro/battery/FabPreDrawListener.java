/*
 * Waits for the button's first pre-draw pass, then removes itself so it fires only once. It shows
 * the button after delayMs through FabShowRunnable, and returning true lets that frame draw.
 */
package com.velmetro.battery;

import android.support.design.widget.FloatingActionButton;
import android.view.ViewTreeObserver;

class FabPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	final MainActivity activity;
	final FloatingActionButton button;
	final int delayMs;

	FabPreDrawListener(MainActivity activity, FloatingActionButton button, int delayMs) {
		this.activity = activity;
		this.button = button;
		this.delayMs = delayMs;
	}

	@Override
	public boolean onPreDraw() {
		button.getViewTreeObserver().removeOnPreDrawListener(this);

		button.postDelayed(new FabShowRunnable(this), delayMs);

		return true;
	}
}
