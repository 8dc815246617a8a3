/*
 * Feeds each frame of the level animator to the owner's BatteryLevelView. The animated value sets
 * the bar height and the final level picks the background; frames are skipped once destroy has
 * cleared the view.
 */
package com.velmetro.battery.fragment;

import android.animation.ValueAnimator;

class BatteryLevelUpdateListener implements ValueAnimator.AnimatorUpdateListener{
	final HomeCardController owner;
	final int level;
	
	BatteryLevelUpdateListener(HomeCardController owner,int level) {
		this.owner = owner;
		this.level = level;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		Integer value = (Integer) animation.getAnimatedValue();
		if (owner.batteryLevelView != null) {
			owner.batteryLevelView.updateBatteryLevel(value, level);
		}
	}
}
