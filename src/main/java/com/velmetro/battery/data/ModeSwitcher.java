/*
 * Switches device settings between fixed profiles, a user-built CustomMode and a profile stored in
 * preferences. Each apply method writes through the shared DeviceSettings instance.
 * saveToPreferences stores the current settings under the same keys that applyFromPreferences
 * reads, so the two form a save and restore pair. The system stream maximum is read once in the
 * constructor and used for every volume conversion.
 */
package com.velmetro.battery.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.velmetro.battery.dao.CustomMode;
import com.velmetro.battery.data.prefs.DeviceSettings;

/**
 * Applies preset or stored profiles through DeviceSettings and saves the current state to the
 * "DefaultMode" preferences file. Every volume level here is a fraction of the system stream
 * maximum.
 */
public class ModeSwitcher {
	private final DeviceSettings settings;
	private Context context;

	/**
	 * maxVolume must be nonzero, because saveToPreferences divides by it in integer arithmetic.
	 */
	private int maxVolume;
	AudioManager audioManager;

	public ModeSwitcher(Context context) {
		super();
		this.context = context;
		settings = DeviceSettings.getInstance(context);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);

	}

	/**
	 * Missing keys fall back to auto brightness off, brightness 128, a 30000 ms timeout, 30
	 * percent volume and every toggle off. The brightness level is written only when auto
	 * brightness is off.
	 */
	public void applyFromPreferences() {
		SharedPreferences preferences = context.getSharedPreferences(
				"DefaultMode", Context.MODE_PRIVATE);
		boolean autoBrighness = preferences.getBoolean(
				"autoBrightnessEnable", false);
		settings.setAutoBrightness(autoBrighness);
		if (!autoBrighness) {
			int brightness = preferences.getInt("screenBrightness", 128);
			settings.setScreenBrightness(brightness);
		}
		int screenTimeout = preferences.getInt("screentimeout", 30000);
		settings.setScreenOffTimeout(screenTimeout);
		int systemVolumePercent = preferences.getInt("audioValue", 30);
		// For example, 42 percent of a maximum of 7 gives 2.94, which is truncated to 2.
		settings.setSystemVolume((int) ((float) systemVolumePercent / 100 * maxVolume));
		settings.setBluetoothEnabled(preferences.getBoolean("blueToothEnable", false));
		settings.setGpsEnabled(preferences.getBoolean("gpsEnable", false), false);
		settings.setWifiEnabled(preferences.getBoolean("wifiConnected", false));
		settings.setMasterSyncEnabled(preferences.getBoolean("autoSyncEnable", false));
		settings.setMobileDataEnabled(preferences.getBoolean("mobileNetworkConnected", false), false);
		settings.setHapticFeedback(preferences.getBoolean("hapticFeedbackEnable", false));
	}

	public void saveToPreferences() {
		SharedPreferences.Editor editor = context.getSharedPreferences("DefaultMode",
				Context.MODE_PRIVATE).edit();

		editor.putBoolean("autoBrightnessEnable",
				settings.isAutoBrightnessEnabled());
		editor.putInt("screenBrightness", settings.getScreenBrightness());
		editor.putInt("screentimeout", settings.getScreenOffTimeout());
		// Stored as a whole percent: volume 3 of 7 gives 300 / 7 = 42.
		editor.putInt("audioValue", settings.getSystemVolume() * 100 / maxVolume);
		editor.putBoolean("blueToothEnable", settings.isBluetoothEnabled());
		editor.putBoolean("gpsEnable", settings.isGpsEnabled());
		editor.putBoolean("wifiConnected", settings.isWifiEnabled());
		editor.putBoolean("autoSyncEnable", settings.isMasterSyncEnabled());
		editor.putBoolean("mobileNetworkConnected",
				settings.isMobileDataEnabled());
		editor.putBoolean("hapticFeedbackEnable", settings.isHapticFeedbackEnabled());
		// commit writes synchronously, and its result is not checked.
		editor.commit();
	}

	/**
	 * Leaves Wi-Fi, mobile data, haptic feedback and the manual brightness level as they are.
	 */
	public void applyNormalMode() {
		settings.setAutoBrightness(true);
		settings.setScreenOffTimeout(60000);
		settings.setSystemVolume((int) (0.6f * maxVolume));
		settings.setBluetoothEnabled(false);
		settings.setGpsEnabled(false, false);
		settings.setMasterSyncEnabled(false);
	}

	/**
	 * Differs from applyExtremeSaveMode only in brightness, 76 against 40, and in timeout, 30000
	 * ms against 15000 ms.
	 */
	public void applyPowerSaveMode() {
		settings.setAutoBrightness(false);
		settings.setScreenBrightness(76);
		settings.setScreenOffTimeout(30000);
		settings.setSystemVolume(0);
		settings.setBluetoothEnabled(false);
		settings.setGpsEnabled(false, false);
		settings.setMasterSyncEnabled(false);
		settings.setWifiEnabled(false);
		settings.setMobileDataEnabled(false, false);
		settings.setHapticFeedback(false);
	}

	public void applyExtremeSaveMode() {
		settings.setAutoBrightness(false);
		settings.setScreenBrightness(40);
		settings.setScreenOffTimeout(15000);
		settings.setSystemVolume(0);
		settings.setBluetoothEnabled(false);
		settings.setGpsEnabled(false, false);
		settings.setMasterSyncEnabled(false);
		settings.setWifiEnabled(false);
		settings.setMobileDataEnabled(false, false);
		settings.setHapticFeedback(false);
	}

	/**
	 * A code outside a switch leaves that setting unchanged, while the six toggles at the end are
	 * always applied.
	 */
	public void applyCustomMode(CustomMode mode) {
		// timeout
		switch (mode.getTimeout()) {
		// Timeout codes 0 to 4 map to 30 s, 15 s, 1 min, 5 min and 30 min.
		case 0:
			settings.setScreenOffTimeout(30000);
			break;
		case 1:
			settings.setScreenOffTimeout(15000);
			break;
		case 2:
			settings.setScreenOffTimeout(60000);
			break;
		case 3:
			settings.setScreenOffTimeout(300000);
			break;
		case 4:
			settings.setScreenOffTimeout(30 * 60000);
			break;

		default:
			break;
		}

		// brightness
		switch (mode.getBrightness()) {
		// auto
		case 0:
			settings.setAutoBrightness(true);
			break;
		// dim
		case 1:
			// The manual level is written before auto brightness is turned off; code 0 leaves the
			// stored level as it is.
			settings.setScreenBrightness(40);
			settings.setAutoBrightness(false);
			break;
		// medium
		case 2:
			settings.setScreenBrightness(125);
			settings.setAutoBrightness(false);
			break;
		// bright
		case 3:
			settings.setScreenBrightness(255);
			settings.setAutoBrightness(false);
			break;

		default:
			break;
		}

		// ringer
		// 0 Low
		// 1 Silent
		// 2 Medium
		// 3 Loud
		switch (mode.getRinger()) {
		case 0:
			// With a maximum of 7, low gives 2 and medium gives 4.
			settings.setSystemVolume((int) (0.3f * maxVolume));
			break;
		case 1:
			settings.setSystemVolume(0);
			break;
		case 2:
			settings.setSystemVolume((int) (0.6f * maxVolume));
			break;
		case 3:
			// Loud uses the full stream maximum.
			settings.setSystemVolume(maxVolume);
			break;

		default:
			break;
		}
		settings.setBluetoothEnabled(mode.getBluetooth());
		settings.setGpsEnabled(mode.getGps(), false);
		settings.setMasterSyncEnabled(mode.getSync());
		settings.setWifiEnabled(mode.getWifi());
		settings.setMobileDataEnabled(mode.getGprs(), false);
		settings.setHapticFeedback(mode.getHaptic());
	}
}
