/*
 * Runs on the handler's looper after a background load: adopts the loaded list only if it is
 * non-empty, redraws the adapter and stops the refresh spinner.
 */
package com.velmetro.battery.fragment;

import android.os.Handler;
import android.os.Message;

class AppsHandler extends Handler {
	final PowerAppsFragment fragment;

	AppsHandler(PowerAppsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (fragment.loadedApps != null && fragment.loadedApps.size() > 0) {
			fragment.apps = fragment.loadedApps;
		}
		fragment.adapter.notifyDataSetChanged();
		fragment.refreshLayout.setRefreshing(false);
	}
}
