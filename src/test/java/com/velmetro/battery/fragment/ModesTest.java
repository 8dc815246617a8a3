/*
 * Tests the modes page (page 1 of MainActivity's pager) and the custom-mode editor. Rows 0 to 3
 * are the built-in modes, whose detail titles are "My own settings", "Normal mode", "Power saving
 * mode" and "Extreme saving mode". Saved CustomMode rows follow from index 4. Clicking a row
 * writes system settings, selects its indicator, stores its number in SettingsPrefs (1 to 4, or 5
 * for any custom mode) and shows a toast. The editor is opened for result: openForResult takes the
 * pending request from the shadow activity and builds CustomModeActivity from it, and returnResult
 * delivers the editor's result back to MainActivity.
 */
package com.velmetro.battery.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.BatteryApplication;
import com.velmetro.battery.CustomModeActivity;
import com.velmetro.battery.MainActivity;
import com.velmetro.battery.ModeDetailActivity;
import com.velmetro.battery.TestHost;
import com.velmetro.battery.dao.CustomMode;
import com.velmetro.battery.dao.CustomModeDao;
import com.velmetro.battery.data.prefs.DeviceSettings;
import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.util.ui.ToastUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ModesTest {
    private Application app;
    private ContentResolver cr;
    private MainActivity main;
    private ViewPager pager;
    private IntentForResult request;

    @Before
    public void setUp() {
        TestHost.pauseFrames();
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        // Nulling these static fields discards instances left by an earlier test, and getInstance
        // then builds a new DeviceSettings for this application.
        ReflectionHelpers.setStaticField(DeviceSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(ToastUtil.class, "toast", null);
        DeviceSettings.getInstance(app);
        app.sendStickyBroadcast(TestHost.battery(50, 315));
    }

    private void start() {
        // Builds a new MainActivity each time it is called. d3 calls it a second time to check
        // that the selection is restored from stored state.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = (ViewPager) main.findViewById(R.id.view_pager);
        idle();
        page(1);
    }

    private void page(int i) {
        pager.setCurrentItem(i, false);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View pageView(int i) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private ViewGroup rows() {
        return (ViewGroup) pageView(1).findViewById(R.id.ll_mode);
    }

    private View row(int index) {
        return rows().getChildAt(index);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_mode_title)).getText().toString();
    }

    private static boolean selected(View row) {
        return row.findViewById(R.id.iv_indicator).isSelected();
    }

    private static CustomModeDao dao() {
        return BatteryApplication.getDaoMaster().newSession().getCustomModeDao();
    }

    private int system(String name) {
        // Unset settings read as -2, so a value this test never wrote shows up as -2.
        return Settings.System.getInt(cr, name, -2);
    }

    private CustomMode saved(String name, int brightness, int timeout, int ringer, boolean wifi) {
        // The null id lets the DAO assign one on insert, and getId() reads it later. The int
        // arguments are spinner codes, not raw values: d3's codes 3, 3 and 1 apply brightness 255
        // and a 300000 ms timeout.
        CustomMode mode = new CustomMode(null, name, brightness, timeout, ringer, false, false, wifi,
                false, false, false);
        dao().insert(mode);
        return mode;
    }

    /** Opens the custom-mode screen the fragment asked for, as the system would. */
    private Activity openForResult(View clicked) {
        clicked.performClick();
        // The request is taken from the shadow and kept in a field, so returnResult can answer the
        // same intent.
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CustomModeActivity.class.getName(),
                request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(CustomModeActivity.class, request.intent).setup().get();
    }

    private void returnResult(Activity editor) {
        assertTrue(editor.isFinishing());
        // Hands the editor's result code and data back to MainActivity as the system would, then
        // runs the looper so the page can rebuild its rows.
        shadowOf(main).receiveResult(request.intent, shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
        idle();
    }

    @Test
    public void d1_applyCommonStrictExtremeChangesSystemSettings() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Wi-Fi and master sync start on, so the effect of the normal mode on page 0's quick
        // switches can be seen: sync goes off and Wi-Fi stays on.
        ContentResolver.setMasterSyncAutomatically(true);
        start();
        View wifi = pageView(0).findViewById(R.id.ib_wifi);
        View sync = pageView(0).findViewById(R.id.ib_sync);
        assertTrue(wifi.isSelected() && sync.isSelected());

        // Normal mode uses automatic brightness and a 60 s timeout, and stores mode 2.
        row(1).performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(selected(row(1)) && !selected(row(0)));
        assertFalse(sync.isSelected());
        assertTrue(wifi.isSelected());
        assertEquals(2, SettingsPrefs.getCurrentMode(app));
        assertEquals("Switched to normal mode", ShadowToast.getTextOfLatestToast());

        // Power saving sets manual brightness 76, a 30 s timeout and haptic feedback off, turns
        // Wi-Fi off and stores mode 3.
        row(2).performClick();
        assertEquals(76, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(30000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(0, system(Settings.System.HAPTIC_FEEDBACK_ENABLED));
        assertTrue(selected(row(2)) && !selected(row(1)));
        assertFalse(wifi.isSelected());
        assertEquals(3, SettingsPrefs.getCurrentMode(app));

        // Extreme saving sets brightness 40 and a 15 s timeout, and stores mode 4.
        row(3).performClick();
        assertEquals(40, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(selected(row(3)) && !selected(row(2)));
        assertEquals(4, SettingsPrefs.getCurrentMode(app));
        assertEquals("Switched to extreme saving mode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void d2_defaultReappliesSnapshotTakenWhenModesPageLeft() {
        start();
        // Values written while page 1 is open are only captured when the page is left. The
        // page(0)/page(1) round trip captures 200 and 120000. Leaving again after power saving
        // must not overwrite that capture with 76, since row 0 later restores 200 and 120000.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        page(0);
        page(1);
        row(2).performClick();
        page(2);
        page(1);
        assertEquals(76, system(Settings.System.SCREEN_BRIGHTNESS));
        row(0).performClick();
        assertEquals(200, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(120000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(selected(row(0)) && !selected(row(2)));
        assertEquals(1, SettingsPrefs.getCurrentMode(app));
    }

    @Test
    public void d3_applyCustomMode() {
        CustomMode mode = saved("Night", 3, 3, 1, true);
        start();
        View row = row(4);
        assertEquals("Night", title(row));

        // Night's codes give brightness 255 and a 300000 ms timeout, and its Wi-Fi flag turns
        // Wi-Fi on. A custom mode stores mode 5 together with its DAO id, and its toast is its
        // name.
        row.performClick();
        assertEquals(255, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(300000, system(Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertTrue(pageView(0).findViewById(R.id.ib_wifi).isSelected());
        assertTrue(selected(row) && !selected(row(0)));
        assertEquals(5, SettingsPrefs.getCurrentMode(app));
        assertEquals((long) mode.getId(), SettingsPrefs.getCustomModeId(app));
        assertEquals("Night", ShadowToast.getTextOfLatestToast());
        // A second MainActivity reads the stored mode and id again, so row 4 is selected once
        // more.
        start();
        assertTrue(selected(row(4)) && !selected(row(0)));
    }

    @Test
    public void d4_fabCreatesCustomModeWithDefaultName() {
        start();
        Activity editor = openForResult(main.findViewById(R.id.fab));
        ((AppCompatSpinner) editor.findViewById(R.id.spinner_timeout)).setSelection(4);
        // The name is left blank and the default "Custom mode" is stored. Timeout spinner index 4
        // is stored as code 4, and the create path finishes with result code 1.
        editor.findViewById(R.id.iv_done).performClick();
        assertEquals(1, shadowOf(editor).getResultCode());
        returnResult(editor);

        CustomMode stored = dao().loadAll().get(0);
        assertEquals("Custom mode", stored.getName());
        assertEquals(4, stored.getTimeout());
        assertEquals(5, rows().getChildCount());
        assertEquals("Custom mode", title(row(4)));
    }

    @Test
    public void customModeSpinnerCodesSetTheirValues() {
        start();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        // Pass i picks brightness index i%4, timeout index i and ringer index i%4. Brightness code
        // 0 turns automatic mode on (mode 1), and codes 1 to 3 set 40, 125 and 255. Timeout codes
        // 0 to 4 give 30000, 15000, 60000, 300000 and 1800000 ms. Ringer codes 0 to 3 give 30%, 0,
        // 60% and 100% of the stream maximum, truncated to int. brightness[0] and brightness[4]
        // are never read, because i%4 is 0 there.
        int[] brightness = {-2, 40, 125, 255, -2};
        int[] timeout = {30000, 15000, 60000, 300000, 1800000};
        int[] volume = {(int) (0.3f * max), 0, (int) (0.6f * max), max, (int) (0.3f * max)};
        for (int i = 0; i < 5; i++) {
            // Brightness mode is reset to -2 before each pass, so the 1 or 0 read afterwards must
            // have been written by this pass's mode.
            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -2);
            Activity editor = openForResult(main.findViewById(R.id.fab));
            ((AppCompatSpinner) editor.findViewById(R.id.spinner_brightness)).setSelection(i % 4);
            ((AppCompatSpinner) editor.findViewById(R.id.spinner_timeout)).setSelection(i);
            ((AppCompatSpinner) editor.findViewById(R.id.spinner_ringer)).setSelection(i % 4);
            editor.findViewById(R.id.iv_done).performClick();
            returnResult(editor);
            // Each saved mode is appended, so pass i's mode sits at row 4 + i.
            row(4 + i).performClick();
            assertEquals(timeout[i], system(Settings.System.SCREEN_OFF_TIMEOUT));
            assertEquals(i % 4 == 0 ? 1 : 0, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
            if (i % 4 != 0) {
                assertEquals(brightness[i], system(Settings.System.SCREEN_BRIGHTNESS));
            }
            assertEquals(volume[i], audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        }
    }

    @Test
    public void d5_editActiveCustomModeReappliesIt() {
        CustomMode mode = saved("Night", 3, 3, 1, false);
        saved("Other", 1, 0, 1, false);
        start();
        // Night is applied first. Clicking a custom row's indicator opens the editor filled with
        // that mode's data.
        row(4).performClick();
        Activity editor = openForResult(row(4).findViewById(R.id.iv_indicator));
        assertEquals("Night", ((EditText) editor.findViewById(R.id.et_name)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_name)).setText("Late");
        ((AppCompatSpinner) editor.findViewById(R.id.spinner_timeout)).setSelection(1);
        // Timeout index 1 is 15000 ms. Because Night is active, saving reapplies it at once and
        // renames it to "Late" in the database and on the row.
        editor.findViewById(R.id.iv_done).performClick();
        returnResult(editor);

        assertEquals("Late", dao().load(mode.getId()).getName());
        assertEquals("Late", title(row(4)));
        assertEquals(15000, system(Settings.System.SCREEN_OFF_TIMEOUT));

        editor = openForResult(row(5).findViewById(R.id.iv_indicator));
        ((AppCompatSpinner) editor.findViewById(R.id.spinner_timeout)).setSelection(4);
        // Other is not active, so saving it with code 4 (1800000 ms) leaves the timeout at 15000.
        editor.findViewById(R.id.iv_done).performClick();
        returnResult(editor);
        assertEquals(15000, system(Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void d6_deleteCustomModeButNotTheActiveOne() {
        CustomMode active = saved("Night", 3, 3, 1, false);
        CustomMode other = saved("Other", 1, 0, 1, false);
        start();
        row(4).performClick();
        Activity editor = openForResult(row(4).findViewById(R.id.iv_indicator));
        // Deleting the mode in use is refused: the editor stays open with a toast and the row
        // survives.
        editor.findViewById(R.id.iv_delete).performClick();
        assertFalse(editor.isFinishing());
        assertEquals("The mode in use can't be deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Night", dao().load(active.getId()).getName());

        editor = openForResult(row(5).findViewById(R.id.iv_indicator));
        // Deleting a mode that is not in use ends with result code 3. The row is removed from the
        // database and the page, leaving four built-in rows plus Night.
        editor.findViewById(R.id.iv_delete).performClick();
        assertEquals(3, shadowOf(editor).getResultCode());
        returnResult(editor);
        assertNull(dao().load(other.getId()));
        assertEquals(5, rows().getChildCount());
        assertEquals("Night", title(row(4)));
    }

    @Test
    public void d7_modeDetailsShowWhatEachModeSets() {
        // Row 0's details show the values stored when the page opened. Brightness percentages are
        // rounded: 200/255 is 78.4% and shows "78%", 76/255 is 29.8% and shows "30%", and 40/255
        // is 15.7% and shows "16%".
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 300000);
        start();
        String[][] expected = {{"My own settings", "78%", "5 min"}, {"Normal mode", "Auto", "1 min"},
                {"Power saving mode", "30%", "30 s"}, {"Extreme saving mode", "16%", "15 s"}};
        for (int i = 0; i < 4; i++) {
            // On a built-in row, the indicator starts ModeDetailActivity with an int extra "Mode"
            // equal to the row index plus one, and does not apply the mode.
            row(i).findViewById(R.id.iv_indicator).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(i + 1, intent.getIntExtra("Mode", 0));
            Activity detail = Robolectric.buildActivity(ModeDetailActivity.class, intent).setup().get();
            assertEquals(expected[i][0], text(detail, R.id.tv_detail_title));
            assertEquals(expected[i][1], text(detail, R.id.tv_detail_brightness));
            assertEquals(expected[i][2], text(detail, R.id.tv_detail_timeout));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
