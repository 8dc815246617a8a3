/*
 * Collapses and restores the lock screen's charging view as the touched view scrolls. Flags shared
 * with the activity make each animation start once per crossing of the threshold. Both animations
 * last 150 ms and keep their end state.
 */
package com.velmetro.battery;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class LockScreenTouchListener implements OnTouchListener {

	final LockScreenActivity activity;

	LockScreenTouchListener(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The threshold is half the charging view's height. firstSpeed, firstContinuous and
		// firstTrickle make the shrink and grow animations each run once per crossing.
		if (v.getScrollY() > activity.chargingViewHeight / 2) {
			if (activity.firstSpeed) {
				Log.d("disappear", " scroll up over 1/3");
				activity.shrinkAnimation.setDuration(150);
				activity.shrinkAnimation.setFillAfter(true);
				activity.chargingView.startAnimation(activity.shrinkAnimation);
				activity.firstSpeed = false;
				activity.firstContinuous = true;
				activity.firstTrickle = false;
			}
		} else {
			// Within this listener only the shrink branch sets firstContinuous, so a grow can only
			// follow a shrink.
			if (!activity.firstTrickle && activity.firstContinuous) {
				Log.d("reappear", " scroll down left less than 1/3");
				activity.growAnimation.setDuration(150);
				activity.growAnimation.setFillAfter(true);
				activity.chargingView.startAnimation(activity.growAnimation);
				activity.firstContinuous = false;
				activity.firstSpeed = true;
			}
		}
		// Returning false leaves the touch unconsumed, so the scrolling view still handles the
		// gesture.
		return false;
	}
}
