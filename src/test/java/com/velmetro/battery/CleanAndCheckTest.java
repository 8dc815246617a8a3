/*
 * Drives CleanRunningAppActivity and CheckBatteryActivity under Robolectric, where time moves only
 * when a test calls idle. The clean tests open the screen, wait for the background load, swap in a
 * fixed app list and step the clock until the rows are cleared. They then check the finish texts,
 * the saved minutes, the clean count and the rate prompt. The check tests step through the scan
 * timeline, compare the score and item icons with whatever pointsArray holds, and run the repair
 * pass.
 */
package com.velmetro.battery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.appinfo.AppInfo;
import com.velmetro.battery.data.prefs.DeviceSettings;
import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.view.CheckBatteryItemView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CleanAndCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.pauseFrames();
        // DeviceSettings keeps a static instance; clearing it keeps one test's instance from
        // carrying into the next.
        ReflectionHelpers.setStaticField(DeviceSettings.class, "instance", null);
    }

    /** Advances the clock in frame-sized steps, so animations and delayed messages run in order. */
    private static void idle(long ms) {
        // For 120 ms the loop runs at t = 0, 50 and 100, so the time advanced is ms rounded up to
        // a multiple of 50.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void putInt(String name, int value) {
        Settings.System.putInt(app.getContentResolver(), name, value);
    }

    private int getInt(String name) {
        // Returns -1 when the setting is absent, a value none of the assertions expect.
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    /** Opens the clean screen and waits until RunningAppLoadTask has delivered its list. */
    private CleanRunningAppActivity open(Intent intent) throws Exception {
        CleanRunningAppActivity a = Robolectric.buildActivity(CleanRunningAppActivity.class, intent).setup().get();
        // Waits for an empty task queued on the same executor as the load; get throws after 20 s
        // instead of hanging.
        BatteryApplication.backgroundExecutor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        // Keeps stepping while message 0 is still queued on the screen's handler, for at most 100
        // steps of 50 ms, about 5 s.
        for (int i = 0; i < 100 && a.handler.hasMessages(0); i++) {
            idle(50);
        }
        return a;
    }

    /** The host's ps lists no Android apps, so the task's list is swapped for n apps as a device gives. */
    private CleanRunningAppActivity clean(int n) throws Exception {
        CleanRunningAppActivity a = open(null);
        assertNotNull(a.cleanableApps);
        // The loaded list must exist before it is replaced; resending message 0 makes the screen
        // work on exactly n apps.
        a.cleanableApps = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            a.cleanableApps.add(new AppInfo());
        }
        a.handler.sendEmptyMessage(0);
        return a;
    }

    /**
     * The created-from resource id is what tells cb_bad apart from cb_health in the assertions.
     */
    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void f1_cleanShowsAppsClearsRowsCreditsMinutesAndPromptsRating() throws Exception {
        // A count of 4 makes this the fifth clean, so the rate prompt is expected at the end.
        SettingsPrefs.setCleanCount(app, 4);
        CleanRunningAppActivity a = clean(24);
        TestHost.watchCounts(a.adapter);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerView);
        // Steps until the screen has taken every queued app out of cleanableApps, for at most 100
        // steps.
        for (int i = 0; i < 100 && !a.cleanableApps.isEmpty(); i++) {
            idle(50);
        }
        idle(50);
        // Right after the load, all 24 apps are in the adapter and laid out as 24 rows.
        assertEquals(24, a.apps.size());
        assertEquals(24, list.getChildCount());
        idle(200);
        // After 200 ms more, one row of columnCount apps has been cleared.
        assertEquals(24 - a.columnCount, a.apps.size());
        idle(5000);
        // By about 5 s later every row is gone and the finish panel has replaced the clean panel.
        assertEquals(0, list.getChildCount());
        assertEquals(View.GONE, a.cleanLayout.getVisibility());
        assertEquals(View.VISIBLE, a.finishLayout.getVisibility());
        // 72 saved minutes are shown as 1 h 12 min.
        assertEquals("Battery life extended by 1 h 12 min", a.finishText.getText().toString());
        assertEquals(72, SettingsPrefs.getSavedMin(app));
        assertTrue(SettingsPrefs.isRecentlyCleaned(app));
        assertEquals(5, SettingsPrefs.getCleanCount(app));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        assertTrue(SettingsPrefs.hasRated(app));
        // The positive button leads to openStorePage, whose first attempt is the market: link.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void f1_ratePromptOnlyOnFifthAndTenthCleanUntilRated() throws Exception {
        // Each case is {count before, already rated, prompts expected}: count 9 makes the tenth
        // clean, which prompts; count 5 makes the sixth, which does not; count 4 with the app
        // rated makes the fifth, which does not.
        int[][] cases = {{9, 0, 1}, {5, 0, 0}, {4, 1, 0}};
        for (int[] c : cases) {
            SettingsPrefs.setCleanCount(app, c[0]);
            if (c[1] == 1) {
                SettingsPrefs.markRated(app);
            }
            // Removing cleanTime keeps the three-minute rule from skipping the clean in later
            // rounds.
            app.getSharedPreferences("battery", Context.MODE_PRIVATE).edit().remove("cleanTime").commit();
            // Counting the dialogs before the round and after it isolates the prompts this round
            // showed.
            int shown = ShadowDialog.getShownDialogs().size();
            clean(1);
            idle(2000);
            assertEquals(c[0] + 1, SettingsPrefs.getCleanCount(app));
            assertEquals("clean " + (c[0] + 1), c[2], ShadowDialog.getShownDialogs().size() - shown);
        }
    }

    @Test
    public void f1_cleanLessThanThreeMinutesOldShowsResultAtOnce() throws Exception {
        // A clean recorded just now makes the screen skip loading apps and show the finished state
        // at once.
        SettingsPrefs.recordCleanTime(app);
        CleanRunningAppActivity a = open(null);
        assertNull(a.cleanableApps);
        assertEquals(View.GONE, a.cleanLayout.getVisibility());
        assertEquals(View.VISIBLE, a.finishLayout.getVisibility());
        assertEquals(app.getString(R.string.optimized_to_super_power_status), a.finishText.getText().toString());

        app.getSharedPreferences("battery", Context.MODE_PRIVATE).edit()
                .putLong("cleanTime", System.currentTimeMillis() - 181_000).commit();
        a = open(null);
        assertNotNull(a.cleanableApps);
        assertEquals(View.VISIBLE, a.cleanLayout.getVisibility());
    }

    @Test
    public void f2_oneTapRowsTurnOffBluetoothAndGpsAndSetBrightnessAndTimeout() throws Exception {
        // Brightness 200, a 60 s timeout and Bluetooth turned on give the brightness, timeout and
        // Bluetooth rows something to change.
        putInt(Settings.System.SCREEN_BRIGHTNESS, 200);
        putInt(Settings.System.SCREEN_OFF_TIMEOUT, 60_000);
        BluetoothAdapter.getDefaultAdapter().enable();
        CleanRunningAppActivity a = open(null);
        int[] rows = {R.id.rl_brightness, R.id.rl_timeout, R.id.rl_gps, R.id.rl_bluetooth};
        int[] buttons = {R.id.tv_adjust_brightness, R.id.tv_adjust_timeout, R.id.tv_close_gps, R.id.tv_close_bluetooth};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(View.VISIBLE, a.findViewById(rows[i]).getVisibility());
            a.findViewById(buttons[i]).performClick();
        }
        // The brightness button sets 128 and switches the mode to manual; the timeout button sets
        // 30 s.
        assertEquals(128, getInt(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, getInt(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(30_000, getInt(Settings.System.SCREEN_OFF_TIMEOUT));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        TextView bluetooth = (TextView) a.findViewById(R.id.tv_close_bluetooth);
        assertEquals(app.getString(R.string.options_closed), bluetooth.getText().toString());
        assertFalse(bluetooth.isEnabled());
        assertFalse(a.findViewById(R.id.tv_close_gps).isEnabled());
        assertEquals(app.getString(R.string.options_optimized),
                ((TextView) a.findViewById(R.id.tv_adjust_timeout)).getText().toString());

        // Already saving: GPS and Bluetooth off, brightness below 128, timeout at 30 s.
        putInt(Settings.System.SCREEN_BRIGHTNESS, 127);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Reopening reads the new settings, while Bluetooth stays off from the click above.
        a = open(null);
        for (int row : rows) {
            assertEquals(View.GONE, a.findViewById(row).getVisibility());
        }
    }

    @Test
    public void f3_batteryCheckLinkPassesTechnologyAndCapacity() throws Exception {
        // These extras must reach CheckBatteryActivity unchanged through the battery check link.
        Intent intent = new Intent(app, CleanRunningAppActivity.class)
                .putExtra("technology", "Li-poly").putExtra("capacity", 3100);
        CleanRunningAppActivity a = Robolectric.buildActivity(CleanRunningAppActivity.class, intent).setup().get();
        a.findViewById(R.id.tv_battery_check).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckBatteryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Li-poly", next.getStringExtra("technology"));
        assertEquals(3100, next.getIntExtra("capacity", 0));
    }

    private ActivityController<CheckBatteryActivity> checkScreen() {
        Intent intent = new Intent(app, CheckBatteryActivity.class)
                .putExtra("technology", "Li-ion").putExtra("capacity", 2500);
        return Robolectric.buildActivity(CheckBatteryActivity.class, intent).setup();
    }

    private CheckBatteryActivity check() {
        return checkScreen().get();
    }

    @Test
    public void g1_scanHoldsAt65AndListsFaults() {
        CheckBatteryActivity a = check();
        idle(15_700);
        // After 15.7 s the score reads 65 less the first two item points, and it reads the same
        // 800 ms later while the scan holds.
        int score65 = 65 - a.pointsArray[0] - a.pointsArray[1];
        assertEquals("" + score65, a.scoreText.getText().toString());
        idle(800);
        assertEquals("" + score65, a.scoreText.getText().toString());
        // This brings the clock to 26.1 s in all, past the end of the scan.
        idle(9_600);

        int[] points = a.pointsArray;
        CheckBatteryItemView[] faulty = {a.dischargeItem, a.electrolyteItem, a.activityItem};
        int faults = 0;
        for (int i = 0; i < 3; i++) {
            int drawable = resId(faulty[i].getStatView());
            // An item with points above 0 shows cb_bad and counts as a fault; the final score is
            // 100 less all three points.
            assertEquals(points[i] > 0 ? R.drawable.cb_bad : R.drawable.cb_health, drawable);
            faults += points[i] > 0 ? 1 : 0;
        }
        assertEquals(faults, a.items.size());
        assertEquals("" + (100 - points[0] - points[1] - points[2]), a.scoreText.getText().toString());
        assertEquals("Li-ion", a.techItem.getContentView().getText().toString());
        assertEquals("Capacity: 2500mAh, high density", a.capacityItem.getContentView().getText().toString());
        // The state is 2 when some fault needs repair and 3 when none does, and the control button
        // text follows it.
        assertEquals(faults > 0 ? 2 : 3, a.state);
        assertEquals(a.getString(faults > 0 ? R.string.repair : R.string.finish), a.controlText.getText().toString());
        assertTrue(SettingsPrefs.isRecentlyChecked(app));
        // A row declared without its attributes keeps what its layout gives.
        CheckBatteryItemView bare = new CheckBatteryItemView(a, Robolectric.buildAttributeSet().build());
        assertEquals(R.id.tv_title, bare.getTitleView().getId());
    }

    @Test
    public void g1_backDuringScanStopsItAndRecordsNoCheck() {
        ActivityController<CheckBatteryActivity> screen = checkScreen();
        // The screen is left after 5 s and the clock then runs past the whole scan, which shows
        // that a stopped scan never records a check.
        idle(5_000);
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        idle(26_000);
        assertFalse(SettingsPrefs.isRecentlyChecked(app));
    }

    @Test
    public void g1_checkLessThanThreeMinutesOldFindsNoFaultAndCancelCloses() {
        // A check recorded just now makes the next scan find no fault, so it ends in state 3 with
        // a score of 100.
        SettingsPrefs.recordCheckTime(app);
        CheckBatteryActivity a = check();
        idle(26_000);
        assertEquals(0, a.items.size());
        assertEquals("100", a.scoreText.getText().toString());
        assertEquals(3, a.state);
        assertEquals(a.getString(R.string.check_finish), a.currentStatText.getText().toString());

        a = check();
        idle(5_000);
        // Clicking the control button during the scan cancels it and closes the screen.
        a.controlText.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void g2_repairTurnsItemsHealthyAndScoreReaches100() {
        CheckBatteryActivity a = null;
        // Retries up to 8 scans until one ends in state 2, because a scan can finish with no fault
        // to repair.
        for (int i = 0; i < 8 && (a == null || a.state != 2); i++) {
            a = check();
            idle(26_000);
        }
        assertEquals(2, a.state);
        a.controlText.performClick();
        assertFalse(a.controlText.isEnabled());
        assertEquals(a.getString(R.string.notice_repairing), a.currentStatText.getText().toString());
        // The wait allows 4 s for each faulty item plus 500 ms for the last one to finish.
        idle(4_000 * a.items.size() + 500);
        for (CheckBatteryItemView item : a.items) {
            assertEquals(R.drawable.cb_health, resId(item.getStatView()));
        }
        assertEquals("100", a.scoreText.getText().toString());
        assertEquals(a.getString(R.string.repair_finish), a.currentStatText.getText().toString());
        assertEquals(3, a.state);
        assertTrue(a.controlText.isEnabled());
        // Once the repair is done, the control button closes the screen.
        a.controlText.performClick();
        assertTrue(a.isFinishing());
    }
}
