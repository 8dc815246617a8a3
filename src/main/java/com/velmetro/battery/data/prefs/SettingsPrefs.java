/*
 * Static accessors over two SharedPreferences files: "battery" holds app state such as timestamps,
 * counters, the current mode and one-time flags, and "battery_setting" holds user toggles. Each
 * call opens the file, then either reads a key with a fixed default or writes a key and commits
 * synchronously. Timestamp keys come in pairs: a record method stores the current time in
 * milliseconds, and a getter returns it, defaulting to a time well in the past when nothing was
 * stored. The isRecently methods compare that timestamp against a three-minute window. Some
 * methods open "battery" with MODE_MULTI_PROCESS and others with MODE_PRIVATE, but both reach the
 * same file.
 */
package com.velmetro.battery.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SettingsPrefs {

	public static boolean isSaveSwitchCharge(Context context) {
		SharedPreferences sp = context.getSharedPreferences("battery", Context.MODE_PRIVATE);
		// Defaults to true until disableSaveSwitchCharge writes false.
		return sp.getBoolean("saveSwitchCharge", true);// default save is true
	}

	public static void disableSaveSwitchCharge(Context context) {
		SharedPreferences sp = context.getSharedPreferences("battery", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("saveSwitchCharge", false);
		editor.commit();
	}

	/**
	 * Four keys default to false and every other key defaults to true. For example, an unset
	 * "showNotify" reads false, while any other unset key reads true.
	 */
	public static boolean getSettingBoolean(Context ctx, String key) {
		boolean ret = false;
		SharedPreferences sp = ctx.getSharedPreferences("battery_setting", Context.MODE_MULTI_PROCESS);
		if ("tempUnit".equals(key)) {
			ret = sp.getBoolean(key, false);
		} else if ("userStatesReport".equals(key)) {
			ret = sp.getBoolean(key, false);
		} else if ("showLockScreen".equals(key)) {
			ret = sp.getBoolean(key, false);
		} else if ("showNotify".equals(key)) {
			ret = sp.getBoolean(key, false);
		} else {
			ret = sp.getBoolean(key, true);
		}
		return ret;
	}

	public static void putSettingBoolean(Context ctx, String key, boolean value) {
		// Writes any key without checks, so a stored value overrides the per-key defaults in
		// getSettingBoolean.
		SharedPreferences sp = ctx.getSharedPreferences("battery_setting", Context.MODE_MULTI_PROCESS);
		Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static int getSavedMin(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_MULTI_PROCESS);
		// Returns 0 when nothing has been saved.
		return sp.getInt("savedMin", 0);
	}

	public static String getCheckForUpdate(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_MULTI_PROCESS);
		// Returns the timestamp text written by recordUpdateCheck, or an empty string when no
		// check was recorded.
		return sp.getString("check_for_update", "");
	}

	public static void recordUpdateCheck(Context cxt) {
		// Formats the time to the second in the default time zone, for example "2000-01-01
		// 12:00:00" in shape.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String checkTime = sdf.format(Calendar.getInstance().getTime());
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_MULTI_PROCESS);
		Editor editor = sp.edit();
		editor.putString("check_for_update", checkTime);
		editor.commit();
	}

	public static void setSavedMin(Context cxt, int value) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_MULTI_PROCESS);
		Editor editor = sp.edit();
		editor.putInt("savedMin", value);
		editor.commit();
	}

	/**
	 * A never-recorded clean defaults to one day ago, so the difference is about 86,400,000 ms,
	 * far above the 180,000 ms window, and the result is false. A clean recorded 60 seconds ago
	 * gives 60,000 and true. The int products stay below 2^31, so none of them overflow.
	 */
	public static boolean isRecentlyCleaned(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_MULTI_PROCESS);
		final long dayMS = 1000 * 60 * 60 * 24;
		long cleanTime = sp.getLong("cleanTime", System.currentTimeMillis() - dayMS);
		long timeDiff = System.currentTimeMillis() - cleanTime;
		return timeDiff < 1000 * 60 * 3;
	}

	public static void recordCleanTime(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_MULTI_PROCESS);
		Editor editor = sp.edit();
		editor.putLong("cleanTime", System.currentTimeMillis());
		editor.commit();
	}

	public static long getCleanTime(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_MULTI_PROCESS);
		// The default lies 25 hours in the past, which is 90,000,000 ms and still within int
		// range.
		return sp.getLong("cleanTime", System.currentTimeMillis() - 1000 * 60 * 60 * 25); // 25 hours
	}

	public static void setCurrentMode(Context cxt, int mode) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("currentMode", mode);
		editor.commit();
	}

	public static int getCurrentMode(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		// Defaults to mode 1 when no mode was stored.
		return sp.getInt("currentMode", 1);
	}

	public static void setCustomModeId(Context cxt, long id) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong("customModeId", id);
		editor.commit();
	}

	public static long getCustomModeId(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		// Returns 0 when no custom mode id was stored.
		return sp.getLong("customModeId", 0);
	}

	public static boolean isShortcutCreated(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		return sp.getBoolean("shortcut", false);
	}

	public static void markShortcutCreated(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("shortcut", true);
		editor.commit();
	}

	public static int getCleanCount(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		return sp.getInt("cleanCount", 0);
	}

	/**
	 * Stores the count as given; any incrementing is left to the caller.
	 */
	public static void setCleanCount(Context cxt, int count) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("cleanCount", count);
		editor.commit();
	}

	public static boolean hasRated(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		return sp.getBoolean("haveRated", false);
	}

	public static void markRated(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("haveRated", true);
		editor.commit();
	}

	/**
	 * Follows the same three-minute rule as isRecentlyCleaned but uses the "checkTime" key.
	 */
	public static boolean isRecentlyChecked(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		final long dayMS = 1000 * 60 * 60 * 24;
		long checkTime = sp.getLong("checkTime", System.currentTimeMillis() - dayMS);
		long timeDiff = System.currentTimeMillis() - checkTime;
		return timeDiff < 1000 * 60 * 3;
	}

	public static void recordCheckTime(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong("checkTime", System.currentTimeMillis());
		editor.commit();
	}

	public static long getCheckTime(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		// The default here is 24 hours back, not the 25 hours that getCleanTime uses.
		return sp.getLong("checkTime", System.currentTimeMillis() - 1000 * 60 * 60 * 24);
	}

	public static void recordPushNotificationTime(Context cxt) {
		SharedPreferences mSharedPref = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		Editor editor = mSharedPref.edit();
		editor.putLong("preference_notification_push", System.currentTimeMillis());
		editor.commit();
	}

	public static long getPushNotificationTime(Context cxt) {
		SharedPreferences mSharedPref = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		// Defaults to one day before now when no push was recorded.
		return mSharedPref.getLong("preference_notification_push", System.currentTimeMillis() - 24 * 60 * 60 * 1000);
	}

	public static void recordInterstitialAdCheckTime(Context cxt) {
		SharedPreferences mSharedPref = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		Editor editor = mSharedPref.edit();
		editor.putLong("preference_show_interstitial_ad_check_point", System.currentTimeMillis());
		editor.commit();
	}

	public static long getInterstitialAdCheckTime(Context cxt) {
		SharedPreferences mSharedPref = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		// Defaults to 0, the epoch, so any elapsed-time comparison against it sees a very large
		// gap.
		return mSharedPref.getLong("preference_show_interstitial_ad_check_point", 0);
	}

	public static void setInterstitialInterval(Context cxt, long interval) {
		SharedPreferences mSharedPref = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		Editor editor = mSharedPref.edit();
		editor.putLong("preference_interstitial_interval", interval);
		editor.commit();
	}

	public static long getInterstitialInterval(Context cxt) {
		SharedPreferences mSharedPref = cxt.getSharedPreferences("battery", Context.MODE_PRIVATE);
		// Defaults to 180 minutes, which is 10,800,000 ms.
		return mSharedPref.getLong("preference_interstitial_interval", 180 * 60 * 1000);
	}
}
