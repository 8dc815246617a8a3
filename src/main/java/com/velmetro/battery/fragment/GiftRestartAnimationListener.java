/*
 * When the heart's shrink animation ends, this starts the owner's grow animation on the heart
 * again. The grow listener then builds a new shrink, so the two alternate in an endless loop.
 */
package com.velmetro.battery.fragment;

import android.view.animation.Animation;

class GiftRestartAnimationListener implements Animation.AnimationListener {
	final HeartScaleAnimationListener parentListener;
	
	GiftRestartAnimationListener(HeartScaleAnimationListener parentListener) {
		this.parentListener = parentListener;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		parentListener.owner.giftHeart.startAnimation(parentListener.owner.heartGrowAnimation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
}
