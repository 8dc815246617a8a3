/*
 * Image button that cycles the screen-off timeout through 15 s, 30 s, 1 min, 5 min and 30 min.
 * Each step writes the choice through DeviceSettings in milliseconds, swaps the icon and shows a
 * toast. setTimeout snaps to the step at or above a given timeout so the icon shows the current
 * setting.
 */
package com.velmetro.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.data.prefs.DeviceSettings;
import com.velmetro.battery.util.ui.ToastUtil;

public class BrightTimeoutImageButton extends ImageButton {
	/**
	 * Starts at 0, so without a setTimeout call the first cycleTimeout selects 30 s.
	 */
	private int index;
	private DeviceSettings settings;
	private int timeoutSeconds;
	

	public BrightTimeoutImageButton(Context context) {
		this(context, null);
	}

	public BrightTimeoutImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		settings = DeviceSettings.getInstance(context);
	}

	public void cycleTimeout() {
		// Wraps 4 back to 0, returning from 30 minutes to 15 seconds.
		index = (index + 1) % 5;
		int imgResId = -1;
		int strResId = -1;
		switch (index) {
		case 0:
			imgResId = R.drawable.lockscreen_15s;
			strResId = R.string.bright_timeout_15;
			timeoutSeconds = 15;
			break;
		case 1:
			imgResId = R.drawable.lockscreen_30s;
			timeoutSeconds = 30;
			strResId = R.string.bright_timeout_30;
			break;
		case 2:
			imgResId = R.drawable.lockscreen_1m;
			strResId = R.string.bright_timeout_1min;
			timeoutSeconds = 60;
			break;
		case 3:
			imgResId = R.drawable.lockscreen_5m;
			strResId = R.string.bright_timeout_5min;
			timeoutSeconds = 300;
			break;
		case 4:
			imgResId = R.drawable.lockscreen_30m;
			strResId = R.string.bright_timeout_30min;
			timeoutSeconds = 30*60;
			break;
		}
		setImageResource(imgResId);
		//seconds to ms
		settings.setScreenOffTimeout(timeoutSeconds*1000);
		ToastUtil.showToast(getContext(), strResId);
	}

	/**
	 * timeout is in seconds and updates only the icon, index and stored value, never the device
	 * setting. It rounds up to the next step: 45 gives 60 at index 2, zero or negative gives 15,
	 * and anything over 300 gives 1800.
	 */
	public void setTimeout(int timeout) {
		timeoutSeconds = timeout;
		if (timeout <= 15) {
			timeoutSeconds = 15;
			index = 0;
			setImageResource(R.drawable.lockscreen_15s);
		} else if (timeout <= 30) {
			timeoutSeconds = 30;
			index = 1;
			setImageResource(R.drawable.lockscreen_30s);
		} else if (timeout <= 60) {
			timeoutSeconds = 60;
			index = 2;
			setImageResource(R.drawable.lockscreen_1m);
		} else if (timeout <= 300) {
			timeoutSeconds = 300;
			index = 3;
			setImageResource(R.drawable.lockscreen_5m);
		} else {
			index = 4;
			timeoutSeconds = 30*60;
			setImageResource(R.drawable.lockscreen_30m);
		}
	}
}
