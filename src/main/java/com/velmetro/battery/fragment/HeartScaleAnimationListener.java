/*
 * When the heart's grow animation ends, this builds a shrink from 1.3x back to 1x about the
 * heart's center and starts it. The shrink's listener restarts the grow, so grow and shrink keep
 * alternating.
 */
package com.velmetro.battery.fragment;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

class HeartScaleAnimationListener implements Animation.AnimationListener {
	final HomeCardController owner;
	
	HeartScaleAnimationListener(HomeCardController owner) {
		this.owner = owner;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		//when grow finished: shrink -> grow animation loop
		owner.heartShrinkAnimation = new ScaleAnimation(1.3f, 1, 1.3f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		owner.heartShrinkAnimation.setDuration(500);
		owner.heartShrinkAnimation.setFillAfter(true);
		owner.heartShrinkAnimation.setInterpolator(new DecelerateInterpolator(2.0f));
		// A new shrink animation and restart listener are created and stored on the owner every
		// cycle.
		owner.heartShrinkAnimation.setAnimationListener(new GiftRestartAnimationListener(this));
		owner.giftHeart.startAnimation(owner.heartShrinkAnimation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
