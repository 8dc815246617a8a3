/*
 * Once the circular reveal on the save overlay finishes, hides the owner's main panel so the
 * overlay alone shows. INVISIBLE keeps the panel's layout space.
 */
package com.velmetro.battery.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideLayoutAnimatorListener extends AnimatorListenerAdapter{
	final HomeCardController owner;
	
	HideLayoutAnimatorListener(HomeCardController owner) {
		this.owner = owner;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		owner.panel.setVisibility(View.INVISIBLE);
	}
}
