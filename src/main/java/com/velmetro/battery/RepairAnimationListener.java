/*
 * Animates the repair pass over the items a check flagged as bad. Each update widens the scan
 * image to the animated width. Each repeat marks one item healthy and moves to the next, and the
 * end marks the last item and sets the finished state. The score starts at 100 minus all
 * deductions and gains back each item's deduction as that item is repaired.
 */
package com.velmetro.battery;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.View;
import android.widget.RelativeLayout;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.animation.AnimatorListenerBase;
import com.velmetro.battery.view.CheckBatteryItemView;

class RepairAnimationListener extends AnimatorListenerBase implements AnimatorUpdateListener {

	int repairIndex = 0;
	
	final CheckBatteryActivity activity;

	RepairAnimationListener(CheckBatteryActivity activity) {
		this.activity = activity;
	}

	CheckBatteryItemView currentItem;
	int score;

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		int width = (Integer) animation.getAnimatedValue();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.scanImage.getLayoutParams();
		layoutParams.width = width;
		activity.scanImage.setLayoutParams(layoutParams);
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// With deductions 2, 0 and 3, the score starts at 95 and rises to 97 after discharge, and
		// the end shows 100.
		score = 100 - activity.pointsArray[0] - activity.pointsArray[1] - activity.pointsArray[2];
		activity.currentStatText.setText(R.string.notice_repairing);
		currentItem = activity.items.get(0);
		activity.currentCheckText.setVisibility(View.VISIBLE);
		activity.currentCheckText.setText(currentItem.getTitleView().getText());
		// The control button stays disabled until onAnimationEnd enables it again.
		activity.controlText.setEnabled(false);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		// The item is compared with the discharge and electrolyte items to pick index 0 or 1; any
		// other item counts as ion activity, index 2.
		score += activity.pointsArray[currentItem == activity.dischargeItem ? 0
				: currentItem == activity.electrolyteItem ? 1 : 2];
		activity.scoreText.setText("" + score);
		currentItem.getStatView().setImageResource(R.drawable.cb_health);
		currentItem.getStatView().setBackgroundResource(R.drawable.cb_health_bg);
		ObjectAnimator.ofFloat(currentItem.getStatView(), "rotationY", -180f, 0f).setDuration(300).start();
		repairIndex++;
		currentItem = activity.items.get(repairIndex);
		activity.currentCheckText.setText(currentItem.getTitleView().getText());
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The last item's deduction is not added; the score is set to 100 directly.
		activity.scoreText.setText("100");
		currentItem = activity.items.get(repairIndex);
		currentItem.getStatView().setImageResource(R.drawable.cb_health);
		currentItem.getStatView().setBackgroundResource(R.drawable.cb_health_bg);
		ObjectAnimator.ofFloat(currentItem.getStatView(), "rotationY", -180f, 0f).setDuration(300).start();
		activity.currentCheckText.setVisibility(View.GONE);
		activity.controlText.setText(R.string.finish);
		activity.controlText.setBackgroundResource(R.drawable.cb_finish_selector);
		activity.currentStatText.setText(R.string.repair_finish);
		activity.state = 3;
		activity.controlText.setEnabled(true);
	}
}
