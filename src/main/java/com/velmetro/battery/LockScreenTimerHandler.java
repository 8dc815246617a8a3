/*
 * Counts down the trickle stage in minutes on message 1. Each tick shows 0 hours and countdown
 * minutes and fills the trickle bar by 10 per elapsed minute, so a countdown of 3 gives 70. It
 * reschedules itself a minute later until the countdown reaches 0.
 */
package com.velmetro.battery;

import android.os.Handler;
import android.os.Message;

class LockScreenTimerHandler extends Handler {

	final LockScreenActivity activity;

	LockScreenTimerHandler(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				activity.progressTrickleBar.setProgress((10 - activity.countdown) * 10);
				activity.chargeHourText.setText("0");
				activity.chargeMinText.setText("" + activity.countdown);
				if (activity.countdown > 0) {
					activity.handler.sendEmptyMessageDelayed(1, 60 * 1000);
					--activity.countdown;
				}
				break;
		}
	}
}
