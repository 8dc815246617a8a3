package com.velmetro.battery;

import com.velmetro.battery.appinfo.AppInfo;
import com.velmetro.battery.data.AppPowerCalculator;

import java.util.List;

class RunningAppLoadTask implements Runnable {

	final CleanRunningAppActivity activity;

	RunningAppLoadTask(CleanRunningAppActivity activity) {
		this.activity = activity;
	}

	/**
	 * cleanableApps is assigned before message 0 is sent, so the handler finds the loaded list.
	 */
	@Override
	public void run() {
		List<AppInfo> infos = AppPowerCalculator.getAppPowerList(activity.getApplicationContext());
		activity.cleanableApps = infos;
		activity.handler.sendEmptyMessage(0);
	}
}
