/*
 * Reads and changes device features (system volume, Wi-Fi, mobile data, GPS, Bluetooth, screen
 * brightness, haptic feedback, screen timeout, airplane mode and auto-sync) through one
 * process-wide object. The object comes from getInstance. Its constructor keeps the context and
 * the Wi-Fi, location and audio managers, while the telephony and connectivity services are
 * fetched on each call. Many methods catch exceptions and fall back to false, 0, -1 or no change.
 * The mobile data and GPS setters can open a system settings screen when a direct change fails,
 * and both mobile data methods check airplane mode and SIM readiness before anything else.
 */
package com.velmetro.battery.data.prefs;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceSettings {
	/**
	 * Created on the first getInstance call; every later call returns this object.
	 */
	private static DeviceSettings instance = null;
	private WifiManager wifiManager;
	private LocationManager locationManager;
	private Context context;
	private final AudioManager audioManager;

	/**
	 * Only the first caller's context is kept, and later arguments are ignored, so all service
	 * lookups use that first context.
	 */
	public static DeviceSettings getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceSettings(context);
		}
		return instance;
	}

	private DeviceSettings(Context context) {
		this.context = context;
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * The index is in volume steps of STREAM_SYSTEM; flags 0 means no volume UI and no sound is
	 * shown.
	 */
	public void setSystemVolume(int index) {
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, index, 0);
	}

	public int getSystemVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	/**
	 * A failure is only printed, so a caller that needs the result should read isWifiEnabled
	 * afterwards.
	 */
	public void setWifiEnabled(boolean enabled) {
		try {
			wifiManager.setWifiEnabled(enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only for SIM_STATE_READY; any other state, or an exception such as a missing telephony
	 * service, gives false.
	 */
	public boolean isSimReady() {
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true only when the reflective call completes. Airplane mode or a SIM that is not
	 * ready returns false without opening settings; only an exception from the reflective path can
	 * open the data usage screen when openSetting is set.
	 */
	public boolean setMobileDataEnabled(boolean enabled, boolean openSetting) {
		if (isAirplaneModeOn()) {
			return false;
		}
		try {
			if (!isSimReady()) {
				return false;
			}
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Looks the method up by name and a single boolean parameter; if the platform lacks
			// it, NoSuchMethodException lands in the catch below.
			Class[] paramTypes = new Class[1];
			paramTypes[0] = boolean.class;
			Method setMethod = ConnectivityManager.class.getMethod("setMobileDataEnabled", paramTypes);
			setMethod.invoke(cm, enabled);
		} catch (Exception e) {
			e.printStackTrace();
			if (openSetting) {
				try {
					Intent intent = new Intent();
					// An explicit component names the data usage activity inside the system
					// settings package.
					intent.setComponent(new ComponentName("com.android.settings",
							"com.android.settings.Settings$DataUsageSummaryActivity"));
					// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context
					// that may not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Asks the getMobileDataEnabled method through reflection. Only when that method does not
	 * exist does it fall back to scanning networks, which reports whether mobile data is
	 * connected, not whether it is switched on. Every other exception gives false.
	 */
	public boolean isMobileDataEnabled() {
		if (isAirplaneModeOn()) {
			return false;
		}
		try {
			if (!isSimReady()) {
				return false;
			}

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method method = ConnectivityManager.class.getMethod("getMobileDataEnabled");
			// The reflective result is boxed, so it is cast to Boolean and unboxed on return.
			return (Boolean) method.invoke(cm);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
				if (networkInfos != null) {
					for (NetworkInfo info : networkInfos) {
						// Any connected TYPE_MOBILE network makes the fallback return true; none
						// gives false.
						if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected()) {
							return true;
						}
					}
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Tries the secure location provider setting first, then the location manager's test provider
	 * toggle. Only when both throw does it return false and, if openSetting is set, open the
	 * location source settings.
	 */
	public boolean setGpsEnabled(boolean enabled, boolean openSetting) {
		boolean success = true;
		try {
			Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			Settings.Secure.setLocationProviderEnabled(context.getContentResolver(),
					LocationManager.GPS_PROVIDER, enabled);
		} catch (Exception e) {
			try {
				locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
			} catch (Exception e2) {
				e2.printStackTrace();
				if (openSetting) {
					try {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				success = false;
			}
		}
		return success;
	}

	public boolean isGpsEnabled() {
		try {
			// Reports the GPS provider state; any exception gives false.
			return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean isBluetoothEnabled() {
		try {
			// getDefaultAdapter returns null on devices without Bluetooth, which gives false.
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				return adapter.isEnabled();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean setBluetoothEnabled(boolean enabled) {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				// Returns the adapter's result, which says whether the state change was started,
				// not that it has finished.
				return enabled ? adapter.enable() : adapter.disable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isAutoBrightnessEnabled() {
		try {
			// A missing brightness mode setting gives false.
			int mode = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
			return mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Failures, such as lacking permission to write system settings, are silently ignored.
	 */
	public void setAutoBrightness(boolean enabled) {
		try {
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					enabled ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
							: Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		} catch (Exception e) {
		}
	}

	public int getScreenBrightness() {
		try {
			// Returns 0 when the setting cannot be read.
			return Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public void setScreenBrightness(int lightness) {
		try {
			// Switches to manual mode first, because a stored brightness only drives the screen
			// while automatic brightness is off.
			setAutoBrightness(false);
			ContentResolver contentResolver = context.getContentResolver();
			Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
			Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, lightness);
			// Tells observers of the brightness URI that the value changed.
			contentResolver.notifyChange(uri, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setHapticFeedback(boolean enable) {
		try {
			ContentResolver contentResolver = context.getContentResolver();
			Uri uri = Settings.System.getUriFor(Settings.System.HAPTIC_FEEDBACK_ENABLED);
			// Stores 1 for on and 0 for off, then notifies observers of that URI.
			Settings.System.putInt(contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, enable ? 1 : 0);
			contentResolver.notifyChange(uri, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isHapticFeedbackEnabled() {
		try {
			int enable = Settings.System.getInt(context.getContentResolver(),
					Settings.System.HAPTIC_FEEDBACK_ENABLED);
			// Only a stored value of exactly 1 counts as enabled.
			return enable == 1;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The value is a timeout in milliseconds, for example 30000 for thirty seconds.
	 */
	public void setScreenOffTimeout(int timeoutMillis) {
		try {
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT,
					timeoutMillis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getScreenOffTimeout() {
		try {
			int timeoutMillis = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT);
			return timeoutMillis;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// -1 marks a missing setting and keeps it apart from any real timeout.
		return -1;
	}

	public boolean isAirplaneModeOn() {
		boolean on;
		// Before API 17 the airplane flag lives in Settings.System, and from then on in
		// Settings.Global. A missing value defaults to 0, off, and any non-zero value counts as
		// on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			on = Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		} else {
			on = Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
		return on;
	}

	/**
	 * Returns false when reading the global sync flag throws.
	 */
	public boolean isMasterSyncEnabled() {
		boolean enable = false;
		try {
			enable = ContentResolver.getMasterSyncAutomatically();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enable;
	}

	/**
	 * Exceptions are swallowed, so the caller gets no sign of failure.
	 */
	public void setMasterSyncEnabled(boolean enable) {
		try {
			ContentResolver.setMasterSyncAutomatically(enable);
		} catch (Exception e) {
		}
	}

}
