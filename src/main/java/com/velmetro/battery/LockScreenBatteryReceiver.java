/*
 * Updates the lock screen's charging panel from battery broadcasts. A charging or full status
 * shows the panel and refreshes it; any other status hides it. Charging is split into stages by
 * level: speed up to 80%, continuous below 100%, full, and a trickle stage that hands off to the
 * activity handler's minute countdown. lastLevel skips redraws while the level is unchanged and is
 * cleared when charging stops.
 */
package com.velmetro.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;
import android.view.View;

import cm.du.go.battery.doctor.R;

class LockScreenBatteryReceiver extends BroadcastReceiver {

	final LockScreenActivity activity;
	private int lastLevel;

	LockScreenBatteryReceiver(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
				switchChargeView(true);
				updateChargeInfo(intent);
			} else {
				switchChargeView(false);
			}
		}
	}

	public void updateChargeInfo(Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		// Updates are skipped while the level repeats, except at 100, where the status may still
		// move from charging to full.
		if (level < 100 && lastLevel == level) {
			return;
		}
		lastLevel = level;
		activity.levelText.setText(level + "");
		int chargetype = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		activity.chargeTimeLayout.setVisibility(View.VISIBLE);
		activity.chargeSpeedBar.setVisibility(View.GONE);
		activity.chargeContinuousBar.setVisibility(View.GONE);
		activity.chargeTrickleBar.setVisibility(View.GONE);
		if (level <= 80) {
			activity.stageText.setText(R.string.charge_speed);
			activity.chargeSpeedBar.setVisibility(View.VISIBLE);
			// The speed bar maps 0–80% onto 0–100. For example, level 60 gives 60 * 100 / 80 = 75.
			activity.progressSpeedBar.setProgress(level * 100 / 80);
			// 0.16 hours is added to the estimate. For example, 1.41 becomes 1.57, which shows as
			// 1 hour and 34 minutes.
			double time = activity.powerEstimator.estimateChargingTime(level, chargetype == BatteryManager.BATTERY_PLUGGED_USB) + 0.16;
			int hour = (int) time;
			int min = (int) ((time - hour) * 60);
			activity.chargeHourText.setText(hour + "");
			activity.chargeMinText.setText(min + "");
		} else if (level < 100 && status != BatteryManager.BATTERY_STATUS_FULL) {
			activity.stageText.setText(R.string.charge_continuous);
			activity.chargeContinuousBar.setVisibility(View.VISIBLE);
			activity.progressSpeedBar.setProgress(100);
			// Each percent above 80 adds 5 to the continuous bar, so 81 gives 5 and 99 gives 95.
			activity.progressContinuousBar.setProgress((level - 80) * 5);
			double time = activity.powerEstimator.estimateChargingTime(level, chargetype == BatteryManager.BATTERY_PLUGGED_USB) + 0.16;
			int hour = (int) time;
			int min = (int) ((time - hour) * 60);
			activity.chargeHourText.setText(hour + "");
			activity.chargeMinText.setText(min + "");
		} else if (status == BatteryManager.BATTERY_STATUS_FULL) {
			activity.stageText.setText(R.string.charge_full);
			activity.progressTrickleBar.setProgress(100);
			activity.progressSpeedBar.setProgress(100);
			activity.progressContinuousBar.setProgress(100);
			activity.chargeHourText.setText("0");
			activity.chargeMinText.setText("0");
			// Clearing the handler stops any running trickle countdown now that the battery is
			// full.
			activity.handler.removeCallbacksAndMessages(null);
			activity.chargeTimeLayout.setVisibility(View.INVISIBLE);
		} else {
			activity.stageText.setText(R.string.charge_trickle);
			activity.chargeTrickleBar.setVisibility(View.VISIBLE);
			activity.progressSpeedBar.setProgress(100);
			activity.progressContinuousBar.setProgress(100);
			// countingDown ensures the countdown is started only once. Nothing here resets it.
			if (!activity.countingDown) {
				activity.countingDown = true;
				activity.handler.sendEmptyMessage(1);
			}
		}
	}

	private void switchChargeView(boolean isCharge) {
		activity.progressLayout.setVisibility(isCharge ? View.VISIBLE : View.INVISIBLE);
		activity.noticeLayout.setVisibility(isCharge ? View.VISIBLE : View.INVISIBLE);
		activity.chargeTimeLayout.setVisibility(isCharge ? View.VISIBLE : View.INVISIBLE);

		if (!isCharge) {
			activity.stageText.setText(R.string.no_charge);
			// Resetting lastLevel makes the next charging broadcast redraw even if the level has
			// not changed.
			lastLevel = 0;
		} else {
			Log.i("LockScreenActivity", "switchChargeView: wave animation start");
		}
	}
}
