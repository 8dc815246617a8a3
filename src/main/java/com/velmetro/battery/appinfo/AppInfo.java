package com.velmetro.battery.appinfo;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable {
    public String label;
    public String packageName;
    public Drawable icon;
    public long memoryBytes;
    public int[] pids;
    public int uid;

    public long foregroundTime;
    public long backgroundTime;

    public long wakeTime;

    public long rxBytes;
    public long txBytes;
    public long dataBytes;
    public double drainRate;
    public double rawDrain;

    @Override
    public int compareTo(Object appInfo) {
        return compareByDrain((AppInfo)appInfo);
    }

    // higher drain sorts first
    public int compareByDrain(AppInfo appInfo) {
        // Higher rawDrain sorts first and equal values compare as 0. compareTo throws
        // ClassCastException for anything that is not an AppInfo.
        return Double.compare(appInfo.rawDrain, rawDrain);
    }
}
