/*
 * Computes the app power list on a background thread, stores it on the fragment, then signals
 * AppsHandler after a 500 ms delay.
 */
package com.velmetro.battery.fragment;

import com.velmetro.battery.data.AppPowerCalculator;

class LoadAppsRunnable implements Runnable {
	final PowerAppsFragment fragment;

	LoadAppsRunnable(PowerAppsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.loadedApps = AppPowerCalculator.getAppPowerList(fragment.context
				.getApplicationContext());
		fragment.handler.sendEmptyMessageDelayed(0, 500);
	}
}
