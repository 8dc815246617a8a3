/*
 * Builds the cleanable app list and stores it on the activity. It then sends message 0 so the
 * activity's handler starts showing the apps.
 */
package com.velmetro.battery;

import com.velmetro.battery.data.AppPowerCalculator;

class RunningAppLoadTask implements Runnable {

	final CleanRunningAppActivity activity;

	RunningAppLoadTask(CleanRunningAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.cleanableApps = AppPowerCalculator.getAppPowerList(activity.getApplicationContext());
		activity.handler.sendEmptyMessage(0);
	}
}
