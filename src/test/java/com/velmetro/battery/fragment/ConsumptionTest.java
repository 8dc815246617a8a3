/*
 * Tests the power-usage page, PowerAppsFragment (page 2 of MainActivity's pager), and
 * ProcessUtil's CPU-time reader. setUp sends a sticky battery broadcast and installs two fake
 * packages, one flagged FLAG_STOPPED. It then opens MainActivity and moves the pager to page 2 to
 * reach the fragment. The show helper skips the real loader: it ranks drains with
 * AppPowerCalculator.computePercentages, stores the result in loadedApps and sends message 0 to
 * the fragment's handler. finishLoad waits for the real background load and its delayed update.
 */
package com.velmetro.battery.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.BatteryApplication;
import com.velmetro.battery.MainActivity;
import com.velmetro.battery.TestHost;
import com.velmetro.battery.appinfo.AppInfo;
import com.velmetro.battery.data.AppPowerCalculator;
import com.velmetro.battery.data.prefs.ProcessUtil;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ConsumptionTest {
    private Application app;
    private PowerAppsFragment page;

    @Before
    public void setUp() {
        TestHost.pauseFrames();
        app = RuntimeEnvironment.getApplication();
        // Level 50 and temperature 315, which the saver page shows as 31.5 °C.
        app.sendStickyBroadcast(TestHost.battery(50, 315));
        // game is installed without flags and idle with FLAG_STOPPED. e2 depends on this: game
        // shows "Stop", while idle and the never-installed gone both show "Stopped".
        install("com.example.game", 0);
        install("com.example.idle", ApplicationInfo.FLAG_STOPPED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        idle(1000);
        pager.setCurrentItem(2, false);
        idle(100);
        // The test relies on getItem(2) returning the same fragment instance the pager is showing,
        // because it reads that fragment's views and state.
        page = (PowerAppsFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
    }

    private void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the background load, then for its update message (500 ms). */
    private static void finishLoad() throws Exception {
        // An empty task is submitted and its future awaited, so this returns only after the tasks
        // queued before it have run, provided the executor runs tasks one at a time in order. The
        // 1000 ms idle then covers the 500 ms update message.
        BatteryApplication.backgroundExecutor.submit(() -> { }).get();
        idle(1000);
    }

    private static AppInfo app(String name, double drain) {
        AppInfo info = new AppInfo();
        info.packageName = name;
        // substring(12) drops the 12-character "com.example." prefix, so "com.example.game"
        // becomes "game".
        info.label = name.substring(12);
        info.rawDrain = drain;
        return info;
    }

    /** Ranks raw drains as the loader does, then hands them to the page as the loader does. */
    private void show(AppInfo... apps) {
        // computePercentages is called by reflection with the list as its single List argument,
        // and its result replaces loadedApps.
        page.loadedApps = ReflectionHelpers.callStaticMethod(AppPowerCalculator.class,
                "computePercentages", ClassParameter.from(List.class, Arrays.asList(apps)));
        page.handler.sendEmptyMessage(0);
        idle(100);
        idle(100);
    }

    private String text(int row, int id) {
        View view = ((ListView) page.getView().findViewById(R.id.lv_apps)).getChildAt(row);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void e1_appsRankedByDrainAndPullToRefresh() throws Exception {
        // The first load starts as soon as the page opens, so refreshing is already on. It goes
        // off only after the background task and its update message.
        assertTrue(page.refreshLayout.isRefreshing());
        finishLoad();
        assertFalse(page.refreshLayout.isRefreshing());

        // Drains of 30, 0.0001 and 70 sum to 100.0001. The list shows only two rows: game at
        // "70.0%" first, then idle at "30.0%". tiny's share, about 0.0001%, leaves no row.
        show(app("com.example.idle", 30), app("com.example.tiny", 0.0001),
                app("com.example.game", 70));
        assertEquals(2, page.adapter.getCount());
        assertEquals("game", text(0, R.id.tv_app_name));
        assertEquals("70.0%", text(0, R.id.tv_percent));
        assertEquals("idle", text(1, R.id.tv_app_name));
        assertEquals("30.0%", text(1, R.id.tv_percent));

        SwipeRefreshLayout layout = page.refreshLayout;
        // The listener is read from the layout's mListener field and called directly, as a pull
        // gesture would call it. The reload it starts must switch refreshing off again.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener"))
                .onRefresh();
        finishLoad();
        assertFalse(layout.isRefreshing());
        assertEquals("game", text(0, R.id.tv_app_name));
        // A longer list with equal drains still sorts.
        AppInfo[] many = new AppInfo[40];
        // The drains cycle 1, 2, 3, so the 40 apps form three groups of equal drain. All 40 must
        // still be shown after ranking.
        for (int i = 0; i < many.length; i++) {
            many[i] = app("com.example.app" + i, i % 3 + 1);
        }
        show(many);
        assertEquals(40, page.adapter.getCount());
    }

    @Test
    public void e2_stopOpensAppDetailsOfRunningApp() throws Exception {
        finishLoad();
        show(app("com.example.game", 60), app("com.example.idle", 30), app("com.example.gone", 10));
        View list = page.getView().findViewById(R.id.lv_apps);
        String[] labels = {"Stop", "Stopped", "Stopped"};
        // Only game is running. Its "Stop" opens the system app-details screen for
        // package:com.example.game, while tapping "Stopped" starts no activity.
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], text(i, R.id.tv_close));
            ((ListView) list).getChildAt(i).findViewById(R.id.tv_close).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (i == 0) {
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
                assertEquals("package:com.example.game", started.getDataString());
            } else {
                assertNull(started);
            }
        }
    }

    @Test
    public void cpuTimeIsReadFromProcStat() {
        // Counts this process's open file descriptors before 100 reads of its own CPU time.
        // Afterwards fewer than 50 new ones may remain open, so the reads must not leave
        // descriptors open, allowing that margin. The test reads the host's real /proc, and pid -1
        // must give 0.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            assertTrue(ProcessUtil.getProcessCpuTime((int) ProcessHandle.current().pid()) > 0);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
        assertEquals(0, ProcessUtil.getProcessCpuTime(-1));
    }
}
