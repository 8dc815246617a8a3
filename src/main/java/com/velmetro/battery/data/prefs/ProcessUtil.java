/*
 * Builds a list of running apps by parsing the output of the ps command. Process rows are grouped
 * by user name into one AppInfo per user that holds all of that user's PIDs, and the package name,
 * icon and label come from the package manager. Separate static helpers read one process's CPU
 * ticks from /proc, a UID's traffic byte totals and a package's stopped flag. There is no shared
 * state between calls.
 */
package com.velmetro.battery.data.prefs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;

import com.velmetro.battery.appinfo.AppInfo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class ProcessUtil {

	/**
	 * Returns a new list, which is empty if ps cannot be run or no matching rows are found.
	 */
	public static ArrayList<AppInfo> getRunningApps(Context context, boolean filterForUserRunningProcess) {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			fillAppList(list, context);
		} else {
			fillAppList(list, context);
		}
		return list;
	}

	/**
	 * Only rows whose first character is "u" are used. The first column is the user name and the
	 * second is the PID. The app's own package and four fixed package names are skipped.
	 */
	private static void fillAppList(ArrayList<AppInfo> apps, Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();

		HashMap<String, AppInfo> hashMap = new HashMap<String, AppInfo>();
		BufferedReader stream = null;
		try {
			Process process = Runtime.getRuntime().exec("ps");
			stream = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			String[] split;
			AppInfo app;
			while ((line = stream.readLine()) != null) {
				if (line.startsWith("u")) {
					split = line.split("\\s+");
					String uname = split[0];
					app = new AppInfo();
					app.uid = android.os.Process.getUidForName(uname);
					// When a UID maps to several packages, only the first one is used.
					String[] pkgs = pm.getPackagesForUid(app.uid);
					if (pkgs != null && pkgs.length > 0) {
						app.packageName = pkgs[0];
						if (packageName.equals(app.packageName)
								|| app.packageName.equals("com.emoji.input.gif.theme.keyboard")
								|| app.packageName.equals("cm.theme.wallpaper.hola.launcher")
								|| app.packageName.equals("zedge.pinterest.images.background.hd.gallery")
								|| app.packageName.equals("zedge.pinterest.images.background.hd.pictures")) {
							// Skipping here happens before the map insert, so those users never
							// appear in the result.
							continue;
						}
					}
					// A repeated user name adds one PID to the existing entry; two rows for the
					// same user produce a pids array of length 2.
					if (hashMap.containsKey(uname)) {
						app = hashMap.get(uname);
						int size = app.pids.length;
						int[] old = app.pids;
						app.pids = new int[size + 1];
						System.arraycopy(old, 0, app.pids, 0, size);
						app.pids[size] = Integer.parseInt(split[1]);
					} else {
						hashMap.put(uname, app);
						app.pids = new int[1];
						app.pids[0] = Integer.parseInt(split[1]);
					}
					try {
						// A lookup failure leaves icon and label unset but keeps the entry. The
						// lookup repeats for each extra row of the same user.
						ApplicationInfo ai = pm.getApplicationInfo(app.packageName, 0);
						app.icon = pm.getApplicationIcon(app.packageName);
						app.label = pm.getApplicationLabel(ai).toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The result holds one entry per distinct user name, in HashMap order, which is not
			// specified.
			apps.addAll(hashMap.values());
			hashMap.clear();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sums the zero-based split fields 13 to 16, which are utime, stime, cutime and cstime in
	 * clock ticks. An unreadable file, for example a process that has exited, gives 0.
	 */
	public static long getProcessCpuTime(int pid) {
		String cpuStat = "/proc/" + pid + "/stat";
		long cpuTime = 0;
		try (RandomAccessFile procStatFile = new RandomAccessFile(cpuStat, "r")) {
			StringBuffer procStatString = new StringBuffer();
			procStatString.setLength(0);
			String line;
			while ((line = procStatFile.readLine()) != null) {
				procStatString.append(line + "\n");
			}

			String[] procStats = procStatString.toString().split(" ");
			cpuTime += Long.parseLong(procStats[13]) + Long.parseLong(procStats[14]) + Long.parseLong(procStats[15])
					+ Long.parseLong(procStats[16]);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return cpuTime;
	}

	public static long[] getTrafficBytes(int uid) {
		// Index 0 holds the bytes received and index 1 the bytes sent by the UID; TrafficStats
		// reports -1 where the counts are unsupported.
		long[] ret = new long[2];
		ret[0] = TrafficStats.getUidRxBytes(uid);
		ret[1] = TrafficStats.getUidTxBytes(uid);
		return ret;
	}

	// true unless the package is in the stopped state
	public static boolean isUserApp(Context ctx, String procName) {
		// procName is used as a package name, and an unknown package gives false.
		PackageManager pm = ctx.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(procName, 0);
			if ((appInfo.flags & ApplicationInfo.FLAG_STOPPED) == 0) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
}
