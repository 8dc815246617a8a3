/*
 * Starts the fragment's refresh spinner; onResume posts it to the layout.
 */
package com.velmetro.battery.fragment;

class RefreshStartRunnable implements Runnable {
	final PowerAppsFragment fragment;

	RefreshStartRunnable(PowerAppsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.refreshLayout.setRefreshing(true);
	}
}
