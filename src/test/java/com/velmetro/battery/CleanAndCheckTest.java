package com.velmetro.battery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.appinfo.AppInfo;
import com.velmetro.battery.data.prefs.DeviceSettings;
import com.velmetro.battery.data.prefs.SettingsPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CleanAndCheckTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.pauseFrames();
        ReflectionHelpers.setStaticField(DeviceSettings.class, "instance", null);
    }

    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void explore() throws Exception {
        long t0 = System.nanoTime(); CleanRunningAppActivity a = Robolectric.buildActivity(CleanRunningAppActivity.class).setup().get(); System.out.println("XX setup ms " + (System.nanoTime() - t0) / 1000000);
        BatteryApplication.backgroundExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        System.out.println("XX has0 " + a.handler.hasMessages(0) + " " + a.cleanableApps);
        for (int i = 0; i < 50 && a.handler.hasMessages(0); i++) idle(20);
        System.out.println("XX has0 " + a.handler.hasMessages(0) + " " + a.cleanableApps);
        System.out.println("XX loaded " + a.cleanableApps + " cols " + a.columnCount);
        a.cleanableApps = new ArrayList<>();
        for (int i = 0; i < 25; i++) a.cleanableApps.add(new AppInfo());
        a.handler.sendEmptyMessage(0);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        idle(1000); System.out.println("XX apps " + a.apps.size() + " children " + rv.getChildCount()); idle(500);
        System.out.println("XX apps " + a.apps.size() + " children " + rv.getChildCount() + " h " + rv.getHeight());
        idle(1000); System.out.println("XX apps " + a.apps.size() + " children " + rv.getChildCount()); idle(1500);
        System.out.println("XX apps " + a.apps.size() + " children " + rv.getChildCount() + " clean " + a.cleanLayout.getVisibility() + " fin " + a.finishLayout.getVisibility() + " " + a.finishText.getText());
        idle(2000);
        System.out.println("XX clean " + a.cleanLayout.getVisibility() + " fin " + a.finishLayout.getVisibility() + " " + a.finishText.getText() + " min " + SettingsPrefs.getSavedMin(app) + " count " + SettingsPrefs.getCleanCount(app) + " dlg " + ShadowDialog.getLatestDialog());
        System.out.println("XX total ms " + (System.nanoTime() - t0) / 1000000); System.out.println("XX bright " + Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -5) + " to " + Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -5)
            + " rows " + a.findViewById(R.id.rl_brightness).getVisibility() + a.findViewById(R.id.rl_timeout).getVisibility() + a.findViewById(R.id.rl_gps).getVisibility() + a.findViewById(R.id.rl_bluetooth).getVisibility()
            + " gps " + DeviceSettings.getInstance(app).isGpsEnabled() + " bt " + DeviceSettings.getInstance(app).isBluetoothEnabled());
    }

    @Test
    public void exploreCheck() throws Exception {
        long t0 = System.nanoTime();
        CheckBatteryActivity a = Robolectric.buildActivity(CheckBatteryActivity.class).setup().get();
        for (int t = 0; t <= 26000; t += 500) {
            idle(500);
            System.out.println("XX t " + t + " score " + a.scoreText.getText() + " step " + a.progressStep + " pts " + a.pointsArray[0] + a.pointsArray[1] + a.pointsArray[2] + " state " + a.state);
        }
        System.out.println("XX check ms " + (System.nanoTime() - t0) / 1000000);
        System.out.println("XX " + a.currentStatText.getText() + " items " + a.items.size() + " " + a.capacityItem.getContentView().getText() + " " + a.techItem.getContentView().getText());
    }
}
