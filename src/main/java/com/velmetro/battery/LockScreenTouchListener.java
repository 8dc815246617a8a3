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
		// The threshold is half the charging view's height. flagA, flagB and flagC make the shrink
		// and grow animations each run once per crossing.
		if (v.getScrollY() > activity.chargingViewHeight / 2) {
			if (activity.flagA) {
				Log.d("disappear", " scroll up over 1/3");
				activity.shrinkAnimation.setDuration(150);
				activity.shrinkAnimation.setFillAfter(true);
				activity.chargingView.startAnimation(activity.shrinkAnimation);
				activity.flagA = false;
				activity.flagB = true;
				activity.flagC = false;
			}
		} else {
			if (!activity.flagC && activity.flagB) {
				Log.d("reappear", " scroll down left less than 1/3");
				activity.growAnimation.setDuration(150);
				activity.growAnimation.setFillAfter(true);
				activity.chargingView.startAnimation(activity.growAnimation);
				activity.flagB = false;
				activity.flagA = true;
			}
		}
		// Returning false leaves the event unconsumed, so the view keeps scrolling.
		return false;
	}
}
