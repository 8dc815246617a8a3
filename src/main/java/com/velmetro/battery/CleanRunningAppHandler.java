/*
 * Runs the clean screen's sequence as messages on the activity's handler. Message 0 arrives after
 * the app list loads. Message 1 reveals one app every 60 ms. Message 2 drops one grid row every
 * 400 ms and finally starts the clean animation.
 */
package com.velmetro.battery;

import android.os.Handler;
import android.os.Message;

import com.velmetro.battery.appinfo.AppInfo;

class CleanRunningAppHandler extends Handler {

	final CleanRunningAppActivity activity;

	CleanRunningAppHandler(CleanRunningAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

			// app list loaded
			case 0: {
				// A null or empty list stops here, so neither the reveal nor the clean animation
				// runs.
				if (activity.cleanableApps != null && activity.cleanableApps.size() > 0) {
					activity.scanCount = activity.cleanableApps.size();
					activity.handler.sendEmptyMessage(1);
				}
				break;
			}

			// show the next app
			case 1: {
				AppInfo appInfo = activity.cleanableApps.remove(0);
				activity.apps.add(appInfo);
				activity.adapter.notifyItemInserted(activity.apps.size() - 1);
				if (activity.cleanableApps.size() > 0) {
					activity.handler.sendEmptyMessageDelayed(1,
							60);
				} else {
					activity.handler.sendEmptyMessageDelayed(2,
							150);
				}
				break;
			}

			// remove one row at a time, then run the clean animation
			case 2: {
				if (activity.apps.size() > 0) {
					// removed is counted before the loop so the range notice matches the edit.
					// With 4 columns and 6 apps it removes 4, then 2.
					int removed = Math.min(activity.columnCount, activity.apps.size());
					for (int i = 0; i < activity.columnCount; i++) {
						if (activity.apps.size() > 0) {
							activity.apps.remove(0);
						}
					}
					activity.adapter.notifyItemRangeRemoved(0, removed);
					activity.handler.sendEmptyMessageDelayed(2, 400);
				} else {
					activity.runCleanAnimation();
				}
				break;
			}
		}
	}
}
