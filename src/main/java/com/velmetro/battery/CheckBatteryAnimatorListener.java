/*
 * Steps a battery check screen through its check items as an animated value climbs to 100,
 * updating the shared CheckBatteryActivity views and fields on each tick. progressStep works as a
 * state machine: each stage runs only at its own value and expected step, then advances the step
 * so it runs once. Random deductions in pointsArray decide which items show as bad, queue them in
 * items for repair, and lower the displayed score. At 100 the control button switches to repair or
 * finish, and the check time is saved.
 */
package com.velmetro.battery;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.data.prefs.SettingsPrefs;

import java.util.Random;

class CheckBatteryAnimatorListener implements AnimatorUpdateListener {

	final CheckBatteryActivity activity;

	CheckBatteryAnimatorListener(CheckBatteryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		int per = (Integer) animation.getAnimatedValue();
		Log.d("valueAnimatior", per + "");
		//检测电池技术
		if (per < 5 && activity.progressStep == 1) {
			activity.techItem.getCheckingView().setVisibility(View.VISIBLE);
			activity.techItem.getContentView().setText(R.string.checking);
			activity.progressStep = 2;
			activity.currentCheckText.setText(R.string.battery_technology);
			activity.currentStatText.setText(R.string.notice_checking);
			activity.pointsArray[0] = 0;
			activity.pointsArray[1] = 0;
			activity.pointsArray[2] = 0;
		}
		
		//检测电池自然放电
		if (per == 15 && activity.progressStep == 2) {
			activity.techItem.getCheckingView().setVisibility(View.INVISIBLE);
			activity.techItem.getStatView().setImageResource(R.drawable.cb_health);
			activity.techItem.getStatView().setBackgroundResource(R.drawable.cb_health_bg);
			activity.techItem.getContentView().setText(activity.technology);
			activity.dischargeItem.getCheckingView().setVisibility(View.VISIBLE);
			activity.dischargeItem.getContentView().setText(R.string.checking);
			activity.techItem.getStatView().startAnimation(activity.scanAnimation);
			activity.progressStep = 3;
			activity.currentCheckText.setText(R.string.battery_self_discharge);
			// When recentlyChecked is true, the deduction stays at the 0 set above, so this item
			// later shows as healthy. Otherwise it is 0 to 2.
			if (!activity.recentlyChecked) {
				Random rand = new Random();
				// nextInt(3) yields 0, 1 or 2, so the discharge item is bad whenever 1 or 2 is
				// drawn.
				activity.pointsArray[0] = rand.nextInt(3);
			}
		}

		// 电池自然放电
		if (per == 40 && activity.progressStep == 3) {
			activity.dischargeItem.getCheckingView().setVisibility(View.INVISIBLE);
			// A zero deduction marks the item healthy. Any other value marks it bad and appends it
			// to items, the list RepairAnimationListener later walks.
			if (activity.pointsArray[0] == 0) {
				activity.dischargeItem.getStatView().setImageResource(R.drawable.cb_health);
				activity.dischargeItem.getStatView().setBackgroundResource(R.drawable.cb_health_bg);
				activity.dischargeItem.getContentView().setText(R.string.discharge_good);
			} else {
				activity.dischargeItem.getStatView().setImageResource(R.drawable.cb_bad);
				activity.dischargeItem.getStatView().setBackgroundResource(R.drawable.cb_bad_bg);
				activity.dischargeItem.getContentView().setText(R.string.discharge_bad);
				activity.items.add(activity.dischargeItem);
			}
			activity.dischargeItem.getStatView().startAnimation(activity.scanAnimation);
			activity.circuitItem.getCheckingView().setVisibility(View.VISIBLE);
			activity.circuitItem.getContentView().setText(R.string.checking);
			activity.progressStep = 4;
			activity.currentCheckText.setText(R.string.battery_circuit_protect);
		}

		// 电池是否有电路保护
		if (per == 60 && activity.progressStep == 4) {
			// Circuit protection is always shown healthy and has no deduction of its own.
			activity.circuitItem.getCheckingView().setVisibility(View.INVISIBLE);
			activity.circuitItem.getStatView().setImageResource(R.drawable.cb_health);
			activity.circuitItem.getStatView().setBackgroundResource(R.drawable.cb_health_bg);
			activity.circuitItem.getContentView().setText(R.string.circuit_protect_notice);
			activity.circuitItem.getStatView().startAnimation(activity.scanAnimation);
			activity.electrolyteItem.getCheckingView().setVisibility(View.VISIBLE);
			activity.electrolyteItem.getContentView().setText(R.string.checking);
			activity.progressStep = 5;
			activity.currentCheckText.setText(R.string.battery_electrolyte);
			if (!activity.recentlyChecked) {
				Random rand = new Random();
				// The electrolyte deduction, 0 to 2, is drawn one stage early, while the circuit
				// item finishes, and is read at 75.
				activity.pointsArray[1] = rand.nextInt(3);
			}
		}

		// 电池电解液密封性
		if (per == 75 && activity.progressStep == 5) {
			activity.electrolyteItem.getCheckingView().setVisibility(View.INVISIBLE);
			if (activity.pointsArray[1] == 0) {
				activity.electrolyteItem.getStatView().setImageResource(R.drawable.cb_health);
				activity.electrolyteItem.getStatView().setBackgroundResource(R.drawable.cb_health_bg);
				activity.electrolyteItem.getContentView().setText(R.string.battery_electrolyte_good);
			} else {
				activity.electrolyteItem.getStatView().setImageResource(R.drawable.cb_bad);
				activity.electrolyteItem.getStatView().setBackgroundResource(R.drawable.cb_bad_bg);
				activity.electrolyteItem.getContentView().setText(R.string.battery_electrolyte_bad);
				activity.items.add(activity.electrolyteItem);
			}
			activity.electrolyteItem.getStatView().startAnimation(activity.scanAnimation);
			activity.activityItem.getCheckingView().setVisibility(View.VISIBLE);
			activity.activityItem.getContentView().setText(R.string.checking);
			activity.progressStep = 6;
			activity.currentCheckText.setText(R.string.battery_ion_activity);
			if (!activity.recentlyChecked) {
				Random rand = new Random();
				// The ion-activity deduction uses nextInt(5), so it ranges from 0 to 4, and the
				// worst total is 2 + 2 + 4 = 8.
				activity.pointsArray[2] = rand.nextInt(5);
			}
		}

		// 电池活性离子
		if (per == 90 && activity.progressStep == 6) {
			activity.activityItem.getCheckingView().setVisibility(View.INVISIBLE);
			if (activity.pointsArray[2] == 0) {
				activity.activityItem.getStatView().setImageResource(R.drawable.cb_health);
				activity.activityItem.getStatView().setBackgroundResource(R.drawable.cb_health_bg);
				activity.activityItem.getContentView().setText(R.string.ion_activity_good);
			} else {
				activity.activityItem.getStatView().setImageResource(R.drawable.cb_bad);
				activity.activityItem.getStatView().setBackgroundResource(R.drawable.cb_bad_bg);
				activity.activityItem.getContentView().setText(R.string.activity_good_bad);
				// Bad items are appended in check order: discharge, then electrolyte, then ion
				// activity.
				activity.items.add(activity.activityItem);
			}
			activity.activityItem.getStatView().startAnimation(activity.scanAnimation);
			activity.capacityItem.getCheckingView().setVisibility(View.VISIBLE);
			activity.capacityItem.getContentView().setText(R.string.checking);
			activity.progressStep = 7;
			activity.currentCheckText.setText(R.string.battery_capacity_density);
		}

		// 电池容量密度
		if (per == 100 && activity.progressStep == 7) {
			// Capacity is always shown healthy; only its wording changes.
			activity.capacityItem.getCheckingView().setVisibility(View.INVISIBLE);
			activity.capacityItem.getStatView().setImageResource(R.drawable.cb_health);
			activity.capacityItem.getStatView().setBackgroundResource(R.drawable.cb_health_bg);
			String content = activity.resources.getString(R.string.capacity);
			// 2000 mAh splits the wording: 2000 reads as high density, 1999 as low.
			if (activity.capacity >= 2000) {
				activity.capacityItem.getContentView().setText(
						content + activity.capacity + "mAh," + activity.resources.getString(R.string.capacity_density_high));
			} else {
				activity.capacityItem.getContentView().setText(
						content + activity.capacity + "mAh," + activity.resources.getString(R.string.capacity_density_low));
			}
			activity.capacityItem.getStatView().startAnimation(activity.scanAnimation);
			activity.currentCheckText.setVisibility(View.GONE);
			// Any nonzero total leaves the check in state 2, waiting for repair. A total of 0
			// moves straight to state 3, finished.
			if(activity.pointsArray[0] + activity.pointsArray[1] + activity.pointsArray[2] > 0){
				activity.controlText.setBackgroundResource(R.drawable.cb_reapir_selector);
				activity.controlText.setText(R.string.repair);
				// The count shown is the number of bad items, not the points. For example,
				// deductions 1, 0 and 3 give two items to repair.
				activity.currentStatText.setText(activity.items.size() + activity.resources.getString(R.string.count_need_repair));
				activity.state = 2;
			}else{
				activity.controlText.setBackgroundResource(R.drawable.cb_finish_selector);
				activity.controlText.setText(R.string.finish);
				activity.currentStatText.setText(R.string.check_finish);
				activity.state = 3;
			}
			activity.controlText.setTextColor(Color.WHITE);
			//存储检测时间
			SettingsPrefs.recordCheckTime(activity.getApplicationContext());
		}

		// On every tick the score is progress minus the current deductions. At 60 with deductions
		// 2 and 1 it reads 57, and it ends at 100 minus their sum.
		activity.scoreText.setText("" + (per - activity.pointsArray[0] - activity.pointsArray[1] - activity.pointsArray[2]));
	}

}
