/*
 * Handles battery broadcasts and setting-change broadcasts for BatteryCoreService, reading and
 * writing its fields directly. A battery change refreshes the status notification when that is
 * enabled. It then checks three latched alerts: low level, high temperature and full charge. Each
 * custom action copies one boolean extra into the matching service flag, so later battery
 * broadcasts use the new setting.
 */
package com.velmetro.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

class BatteryStateReceiver extends BroadcastReceiver {

	final BatteryCoreService service;
	
	BatteryStateReceiver(BatteryCoreService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			// Missing extras read as 0, so a broadcast without a level counts as 0% and goes down
			// the low-power branch.
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

			if (service.showNotify) {
				// The raw temperature is in tenths of a degree Celsius, so a raw 315 is passed as
				// 31.5.
				service.showBatteryNotification((float) temperature / 10, level);
			}

			//低电量提醒
			if (level <= 20) {
				// lowPowerAlertArmed latches the alert. It fires once per drop to 20% or below, and
				// any level above 20 re-arms it.
				if (service.lowPowerNotify && service.lowPowerAlertArmed) {
					service.showAlertNotification(BatteryCoreService.NOTIFY_ALERT_ID);
					service.showOverlayView();
					service.lowPowerAlertArmed = false;
				}
			} else {
				service.lowPowerAlertArmed = true;
			}

			// 过热提醒
			if ((float) temperature / 10 >= 42) {
				// The threshold 42.0 equals a raw 420. highTempAlertArmed latches this alert, and
				// any lower reading re-arms it.
				if (service.highTempNotify && service.highTempAlertArmed) {
					service.showAlertNotification(BatteryCoreService.NOTIFY_TEMP_ALERT_ID);
					service.highTempAlertArmed = false;
				}
			} else {
				service.highTempAlertArmed = true;
			}

			// 充满电提醒
			if (status == BatteryManager.BATTERY_STATUS_FULL) {
				// fullChargeAlertArmed latches this alert. Any status other than full re-arms it.
				if (service.fullChargeNotify && service.fullChargeAlertArmed) {
					service.showAlertNotification(BatteryCoreService.NOTIFY_FULL_CHARGE_ALERT_ID);
					service.fullChargeAlertArmed = false;
				}
			} else {
				service.fullChargeAlertArmed = true;
			}
		} else if (action.equals("com.velmetro.battery.show.notifycation")) {
			// Defaults differ by key: showNotify, showLockScreen and audioNotify default to true
			// when the extra is absent, and the alert flags and the Fahrenheit flag default to
			// false.
			service.showNotify = intent.getBooleanExtra("showNotify", true);
			if (!service.showNotify) {
				// Turning the status notification off also removes the one already posted under
				// NOTIFY_ID. Turning it on waits for the next battery broadcast to post it again.
				service.notificationManager.cancel(BatteryCoreService.NOTIFY_ID);
			}
		} else if (action.equals("com.velmetro.battery.temp.unit")) {
			service.useTempFahrenheit = intent.getBooleanExtra("tempUnit", false);

		} else if (action.equals("com.velmetro.battery.lowpower.prompt")) {
			service.lowPowerNotify = intent.getBooleanExtra("lowPowerNotify", false);
		} else if (action.equals("com.velmetro.battery.hightemp.prompt")) {
			service.highTempNotify = intent.getBooleanExtra("highTempNotify", false);
		} else if (action.equals("com.velmetro.battery.fullcharg.prompt")) {
			service.fullChargeNotify = intent.getBooleanExtra("fullChargNotify", false);
		} else if (action.equals("com.velmetro.battery.lockscreen")) {
			service.showLockScreen = intent.getBooleanExtra("showLockScreen", true);
		} else if (action.equals("com.velmetro.battery.audioNotify")) {
			service.audioNotify = intent.getBooleanExtra("audioNotify", true);
		}
	}

}
