/*
 * Builds a list of apps with each one's percent share of battery use. On API levels above 18 it
 * sums per-process CPU time for the running apps from ProcessUtil and uses that sum as the raw
 * drain. On older levels it reads the system battery statistics through reflection and estimates
 * each UID's drain from CPU speed steps, partial wake locks, TCP traffic, Wi-Fi running time and
 * sensors, weighted by PowerProfile currents. Both paths end in computePercentages, which turns
 * raw drains into rounded shares and sorts them. callHidden reaches framework methods that the
 * build SDK does not expose.
 */
package com.velmetro.battery.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryStats;
import android.os.BatteryStats.Uid;
import android.os.Build;
import android.os.Parcel;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.android.internal.app.IBatteryStats;
import android.os.Parcelable;
import com.android.internal.os.PowerProfile;
import com.velmetro.battery.appinfo.AppInfo;
import com.velmetro.battery.data.prefs.ProcessUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppPowerCalculator {

	/**
	 * Chooses the data source by API level: JELLY_BEAN_MR2 is 18, so 18 and below take the
	 * battery-statistics path. A RuntimeException from callHidden on that path reaches the caller,
	 * while failures inside computePercentages only shorten the list.
	 */
	public static List<AppInfo> getAppPowerList(Context context) 
	{
		List<AppInfo> appList = null;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) 
		{
			ArrayList<AppInfo> apps = ProcessUtil.getRunningApps(context, false);
			for (AppInfo appInfo : apps) 
			{
				// Sums the CPU time of every pid of the app into foregroundTime.
				for (int pid : appInfo.pids) 
				{
					appInfo.foregroundTime += ProcessUtil.getProcessCpuTime(pid);
				}
				// On this path rawDrain holds raw CPU time, not power. computePercentages only
				// uses it relative to the list total.
				appInfo.rawDrain = appInfo.foregroundTime;

				// Index 0 of the returned array goes to dataBytes and index 1 to memoryBytes.
				long[] trafficBytes = ProcessUtil.getTrafficBytes(appInfo.uid);
				appInfo.dataBytes = trafficBytes[0];
				appInfo.memoryBytes = trafficBytes[1];
			}
			appList = computePercentages(apps);

		} else {
			List<AppInfo> appUsagePercentageList = buildUsageFromStats(context);
			appList = computePercentages(appUsagePercentageList);
		}

		return appList;

	}

	/**
	 * Turns each rawDrain into its percent share of the list total, rounded to two decimals.
	 * Shares of 0.01 or less are dropped. For example, 30 and 70 give 30.00 and 70.00. An all-zero
	 * total gives NaN shares, which fail the threshold, so the result is empty. An exception keeps
	 * only the entries added so far.
	 */
	private static List<AppInfo> computePercentages(List<AppInfo> appList) {

		final List<AppInfo> appUsagePercentageList = new ArrayList<AppInfo>();

		try {

			// totalPower is a float, and each double rawDrain is added into it.
			float totalPower = 0;
			// The '#.00' pattern writes two decimals, and the '.' separator set below keeps format
			// and parse matched under any locale, so 33.3333 becomes "33.33" and parses back to
			// 33.33.
			DecimalFormat df = new DecimalFormat("#.00");
			DecimalFormatSymbols sym = new DecimalFormatSymbols();
			sym.setDecimalSeparator('.');
			df.setDecimalFormatSymbols(sym);
			for (AppInfo appInfo : appList) {
				totalPower += appInfo.rawDrain;
			}

			for (AppInfo appInfo : appList) {
				// For raw drains 1, 1 and 2 the total is 4, giving shares 25, 25 and 50.
				appInfo.drainRate = appInfo.rawDrain / totalPower * 100.0;

				if (appInfo.drainRate > 0.01f) {
					// The format-then-parse round trip is what rounds the share to two decimals.
					appInfo.drainRate = df.parse(df.format(appInfo.drainRate)).doubleValue();

					appUsagePercentageList.add(appInfo);
				}
			}

		} catch (Exception e) {
		}
		// Sorting uses AppInfo's natural order and also runs after an exception.
		Collections.sort(appUsagePercentageList);
		return appUsagePercentageList;
	}

	/**
	 * Reads since-charged battery statistics and builds one AppInfo per application UID with its
	 * estimated raw drain, or returns an empty list when the statistics can't be read.
	 */
	private static List<AppInfo> buildUsageFromStats(Context context) 
	{
		List<AppInfo> appUsagePercentages = new ArrayList<AppInfo>();
		PackageManager manager = context.getPackageManager();
		final String myPackageName = context.getPackageName();

		BatteryStats stats = null;
		// The binder service is looked up under the name "batteryinfo"; if it is absent, the calls
		// below fail inside the try and stats stays null.
		IBatteryStats BatteryInfoStats = IBatteryStats.Stub.asInterface(ServiceManager.getService("batteryinfo"));
		PowerProfile powerProfile = new PowerProfile(context);

		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		try 
		{
			// getStatistics returns the stats as marshalled parcel bytes; setDataPosition(0) makes
			// reading start at the front of the bytes just unmarshalled, and BatteryStatsImpl's
			// CREATOR rebuilds the object.
			byte[] data = (byte[]) callHidden(BatteryInfoStats, "getStatistics");
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(data, 0, data.length);
			parcel.setDataPosition(0);
			stats = (BatteryStats) ((Parcelable.Creator<?>) Class.forName("com.android.internal.os.BatteryStatsImpl").getField("CREATOR").get(null)).createFromParcel(parcel);
			parcel.recycle();
			// Runs distributeWorkLocked for the since-charged window; if only this call fails,
			// stats is still set and is read as it is.
			callHidden(stats, "distributeWorkLocked", BatteryStats.STATS_SINCE_CHARGED);
		} catch (Exception e) 
		{
		}

		if (stats != null) {
			final int which = BatteryStats.STATS_SINCE_CHARGED;

			// numSpeedSteps sizes both arrays, and powerCpuNormal gets the profile's cpu.active
			// current for each step.
			final int numSpeedSteps = (Integer) callHidden(powerProfile, "getNumSpeedSteps");

			final double[] powerCpuNormal = new double[numSpeedSteps];
			final long[] cpuSpeedStepTimes = new long[numSpeedSteps];

			for (int p = 0; p < numSpeedSteps; p++) 
			{
				powerCpuNormal[p] = powerProfile.getAveragePower("cpu.active", p);
			}

			double dataPowerPerByte = estimateNetworkPower(powerProfile, stats, which);

			// BatteryStats times are in microseconds, so elapsed milliseconds are multiplied by
			// 1000.
			final long rawRealtime = SystemClock.elapsedRealtime() * 1000;

			final long batteryRealtime = stats.computeBatteryRealtime(rawRealtime, which);
			SparseArray<? extends Uid> uidStats = stats.getUidStats();

			final int NU = uidStats.size();
			// One pass per UID, with power, CPU time and the other totals started fresh for each.
			for (int iu = 0; iu < NU; iu++) 
			{
				double power = 0;
				double highestDrain = 0;
				String packageWithHighestDrain = null;

				Uid u = uidStats.valueAt(iu);
				Map<String, ? extends BatteryStats.Uid.Proc> processStats = u
						.getProcessStats();

				long cpuTime = 0;
				long cpuFgTime = 0;
				if (processStats.size() > 0) {
					// Process CPU time
					for (Map.Entry<String, ? extends BatteryStats.Uid.Proc> ent : processStats
							.entrySet()) {
						Uid.Proc ps = ent.getValue();

						final long userTimeUs = ps.getUserTime(which);
						final long systemTimeUs = ps.getSystemTime(which);
						final long foregroundTimeUs = ps
								.getForegroundTime(which);
						cpuFgTime += foregroundTimeUs * 10; // convert to millis
						final long tmpCpuTime = (userTimeUs + systemTimeUs) * 10; // convert
																					// to
																					// millis
						int totalTimeAtSpeeds = 0;
						// Get the total first
						for (int step = 0; step < numSpeedSteps; step++) {
							// cpuSpeedStepTimes is shared by all processes and fully overwritten
							// for each one.
							cpuSpeedStepTimes[step] = (Long) callHidden(ps, "getTimeAtCpuSpeedStep",
									step, which);
							totalTimeAtSpeeds += cpuSpeedStepTimes[step];
						}
						// A process with no recorded step time gets a divisor of 1, so every ratio
						// is 0 and its CPU power is 0 instead of NaN.
						if (totalTimeAtSpeeds == 0)
							totalTimeAtSpeeds = 1;
						// Then compute the ratio of time spent at each speed
						double processCpuPower = 0;
						for (int step = 0; step < numSpeedSteps; step++) {
							// CPU time is split across steps by time share: with step times 30 and
							// 10 the ratios are 0.75 and 0.25, so power is tmpCpuTime * (0.75 *
							// step 0 current + 0.25 * step 1 current).
							double ratio = (double) cpuSpeedStepTimes[step]
									/ totalTimeAtSpeeds;
							processCpuPower += 
									(ratio * tmpCpuTime * powerCpuNormal[step]);
						}
						cpuTime += tmpCpuTime;
						power += processCpuPower;
						if (packageWithHighestDrain == null || packageWithHighestDrain.startsWith("*")) 
						{
							highestDrain = processCpuPower;
							packageWithHighestDrain = ent.getKey();
						}

						if (highestDrain < processCpuPower 
						&& !ent.getKey().startsWith("*")) 
						{
							highestDrain = processCpuPower;
							packageWithHighestDrain = ent.getKey();
						}
					}
				}

				// The UID's CPU time is at least its summed foreground time.
				if (cpuFgTime > cpuTime) {
					cpuTime = cpuFgTime;
				}
				// Only the CPU sum is divided here; the wake lock, Wi-Fi and sensor terms below
				// each apply their own division by 1000.
				power /= 1000;

				// Process wake lock usage
				Map<String, ? extends BatteryStats.Uid.Wakelock> wakelockStats = u
						.getWakelockStats();
				long wakeLockTime = 0;
				for (Map.Entry<String, ? extends BatteryStats.Uid.Wakelock> wakelockEntry : wakelockStats
						.entrySet()) {
					Uid.Wakelock wakelock = wakelockEntry.getValue();

					// Only partial wake locks are counted.
					BatteryStats.Timer timer = wakelock.getWakeTime(BatteryStats.WAKE_TYPE_PARTIAL);
					if (timer != null) {
						wakeLockTime += timer.getTotalTimeLocked(
								batteryRealtime, which);
					}
				}
				wakeLockTime /= 1000; // convert to millis
				// Add cost of holding a wake lock
				power += (wakeLockTime
						* powerProfile.getAveragePower("cpu.awake") / 1000);

				// Add cost of data traffic
				long tcpBytesReceived = (Long) callHidden(u, "getTcpBytesReceived", which);
				long tcpBytesSent = (Long) callHidden(u, "getTcpBytesSent", which);
				// dataPowerPerByte is averaged over mobile and Wi-Fi traffic.
				power += (tcpBytesReceived + tcpBytesSent) * dataPowerPerByte;

				// Process wifi usage
				long wifiRunningTimeMs = u.getWifiRunningTime(batteryRealtime,
						which) / 1000;

				// Wi-Fi running time, already divided by 1000, times the wifi.on current, then
				// divided by 1000 like the other terms.
				power += (wifiRunningTimeMs * powerProfile.getAveragePower("wifi.on") / 1000);

				// Process Sensor usage
				Map<Integer, ? extends BatteryStats.Uid.Sensor> sensorStats = (Map<Integer, ? extends BatteryStats.Uid.Sensor>) callHidden(u,
						"getSensorStats");
				long gpsTime = 0;
				for (Map.Entry<Integer, ? extends BatteryStats.Uid.Sensor> sensorEntry : sensorStats
						.entrySet()) {
					BatteryStats.Uid.Sensor sensor = sensorEntry.getValue();
					// The sensor handle is passed to getDefaultSensor as a type; when no sensor
					// matches, the multiplier stays 0 and the entry adds nothing.
					int sensorType = sensor.getHandle();
					BatteryStats.Timer timer = sensor.getSensorTime();
					long sensorTime = timer.getTotalTimeLocked(batteryRealtime,
							which) / 1000;
					double multiplier = 0;
					switch (sensorType) {
					case BatteryStats.Uid.Sensor.GPS:
						multiplier = powerProfile.getAveragePower("gps.on");
						// gpsTime keeps the time of the last GPS entry seen, not a sum.
						gpsTime = sensorTime;
						break;
					default:
						Sensor sensorData = sensorManager
								.getDefaultSensor(sensorType);
						if (sensorData != null) 
						{
							multiplier = sensorData.getPower();
							Log.i("PowerUsageByApps", "Got sensor " + sensorData.getName() + " with power = " + multiplier);
						}
					}
					power += (multiplier * sensorTime) / 1000;
				}

				Log.i("PowerUsageByApps", "UID " + u.getUid() + ": power=" + power);
				// A UID with zero estimated power is skipped.
				if (power != 0 || u.getUid() == 0) 
				{
					// On this path the fields carry: foregroundTime the CPU time, wakeTime the GPS
					// time, backgroundTime the Wi-Fi running time, rxBytes the foreground CPU
					// time, txBytes the wake lock time, and dataBytes and memoryBytes the received
					// and sent TCP bytes.
					AppInfo app = new AppInfo();
					app.rawDrain = power;
					app.foregroundTime = cpuTime;
					app.wakeTime = gpsTime;
					app.backgroundTime = wifiRunningTimeMs;
					app.rxBytes = cpuFgTime;
					app.txBytes = wakeLockTime;
					app.dataBytes = tcpBytesReceived;
					app.memoryBytes = tcpBytesSent;
					// Only application UIDs, from 10000 up, are listed. Lower UIDs are dropped here
					// even when they passed the power check.
					if (u.getUid() >= 10000) {
						// The first package of the UID names the entry; a UID with no packages is
						// still added, without package name, label or icon.
						String[] packages = manager.getPackagesForUid(u.getUid());
						if (packages != null && packages.length > 0) 
						{
							app.packageName = packages[0];
							// Skip this app and a fixed set of excluded packages
							if (myPackageName.equals(app.packageName)
									|| app.packageName.equals("com.emoji.input.gif.theme.keyboard")
									|| app.packageName.equals("cm.theme.wallpaper.hola.launcher")
									|| app.packageName.equals("zedge.pinterest.images.background.hd.gallery")
									|| app.packageName.equals("zedge.pinterest.images.background.hd.pictures")) 
							{
								// Skips the add below and moves on to the next UID.
								continue;
							}
							try {
								// If the package can't be found, label and icon stay unset but the
								// entry is still added.
								app.label = manager.getApplicationLabel(
										manager.getApplicationInfo(
												app.packageName, 0))
										.toString();
								app.icon = manager
										.getApplicationIcon(app.packageName);
							} catch (NameNotFoundException e) {
								e.printStackTrace();
							}
						}
						appUsagePercentages.add(app);
					}
				}
			}
		}
		return appUsagePercentages;
	}

	/**
	 * Returns an average per-byte cost of TCP traffic, weighting the mobile and Wi-Fi costs by the
	 * bytes each carried; no traffic at all gives 0.
	 */
	private static double estimateNetworkPower(PowerProfile powerProfile,
			BatteryStats stats, int which) {
		// Each active current is divided by 3600, the seconds in an hour.
		final double WiFiFactor = powerProfile.getAveragePower("wifi.active") / 3600;
		final double GsmFactor = powerProfile.getAveragePower("radio.active") / 3600;

		final long mobileRx = (Long) callHidden(stats, "getMobileTcpBytesReceived", which);
		final long mobileTx = (Long) callHidden(stats, "getMobileTcpBytesSent", which);
		final long mobileData = mobileRx + mobileTx;

		final long totalRx = (Long) callHidden(stats, "getTotalTcpBytesReceived", which);
		final long totalTx = (Long) callHidden(stats, "getTotalTcpBytesSent", which);
		// Wi-Fi bytes are taken as total TCP bytes minus mobile bytes.
		final long wifiData = totalRx + totalTx - mobileData;
		final long radioDataUptime = (Long) callHidden(stats, "getRadioDataUptime") / 1000;
		// Mobile throughput in bits per second from mobile bytes over the radio data uptime after
		// its division by 1000: 1,000,000 bytes over 40,000 gives 200,000. With no uptime it falls
		// back to 200000.
		final long radioBitsPerSecond = radioDataUptime != 0 ? (mobileData * 8
				* 1000 / radioDataUptime)
				: 200000;

		// cost per byte
		// At least one byte per second, so a near-idle radio gives no division by zero.
		double mobileCost = GsmFactor / Math.max(1, radioBitsPerSecond / 8);
		// Wi-Fi is priced at a fixed 125000 bytes per second, that is 1,000,000 bits per second.
		double wifiCost = WiFiFactor / 125000;

		if (mobileData + wifiData == 0) {
			return 0.0;
		} else {
			// For example, 1000 mobile and 3000 Wi-Fi bytes give (1000 * mobileCost + 3000 *
			// wifiCost) / 4000.
			return (mobileCost * mobileData + wifiCost * wifiData)
					/ (mobileData + wifiData);
		}
	}

	/**
	 * Calls a hidden member of API 18 and below that the current SDK lacks or declares otherwise.
	 * All such members take only int arguments.
	 */
	private static Object callHidden(Object target, String name, int... args) {
		// Each int argument becomes an int.class parameter type, so getMethod finds only public
		// methods, declared or inherited, with exactly that many int parameters. Any failure,
		// including a null target or an exception thrown by the invoked method, is rethrown
		// wrapped in a RuntimeException.
		Class<?>[] types = new Class<?>[args.length];
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = int.class;
			values[i] = args[i];
		}
		try {
			java.lang.reflect.Method method = target.getClass().getMethod(name, types);
			method.setAccessible(true);
			return method.invoke(target, values);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
