/*
 * Runs the finish sequence around the clean animation. The finish layout appears when the
 * animation starts. When it ends, the given animator and the text slide begin and the stored clean
 * count goes up by one.
 */
package com.velmetro.battery;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.popup.RatePromptDialog;

class CleanAnimationListener implements AnimationListener {

	final CleanRunningAppActivity activity;
	final ObjectAnimator animator;
	final TranslateAnimation translateAnim;

	CleanAnimationListener(CleanRunningAppActivity activity, ObjectAnimator animator, TranslateAnimation translateAnim) {
		this.activity = activity;
		this.animator = animator;
		this.translateAnim = translateAnim;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.finishLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		animator.start();
		activity.finishText.startAnimation(translateAnim);
		activity.finishText.setVisibility(View.VISIBLE);
		int count = SettingsPrefs.getCleanCount(activity.getApplicationContext());
		// The pre-increment stores and tests the new count, so the first finish saves 1.
		SettingsPrefs.setCleanCount(activity.getApplicationContext(), ++count);
		// The rating prompt appears only on the 5th and 10th clean, and not at all once hasRated
		// reports true.
		if((count == 5 || count == 10) && !SettingsPrefs.hasRated(activity.getApplicationContext())){
			new RatePromptDialog(activity).show();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

}
