/*
 * Tests BatterySaverFragment, page 0 of MainActivity: the battery gauge, time-left estimates,
 * temperature, voltage and health, the quick switches and cyclers, the charging header, and the
 * links to other screens. setUp resets the DeviceSettings, PowerEstimator and ToastUtil singletons
 * and fixes the brightness, timeout and volume that the cycles start from. It then sends a sticky
 * 50% battery broadcast before MainActivity opens and reads the fragment from its saverFragment
 * field. Expected times come from the page's own PowerEstimator, so the tests check wiring and
 * formatting rather than the estimator's figures. send broadcasts and then runs the looper for 1.5
 * s.
 */
package com.velmetro.battery.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.CheckBatteryActivity;
import com.velmetro.battery.CleanRunningAppActivity;
import com.velmetro.battery.GiftAddActivity;
import com.velmetro.battery.MainActivity;
import com.velmetro.battery.SettingActivity;
import com.velmetro.battery.TestHost;
import com.velmetro.battery.data.PowerEstimator;
import com.velmetro.battery.data.prefs.DeviceSettings;
import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.util.ui.ToastUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SaverPageTest {
    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    private Application app;
    private ContentResolver resolver;
    private MainActivity main;
    private BatterySaverFragment page;

    @Before
    public void setUp() {
        TestHost.pauseFrames();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        ReflectionHelpers.setStaticField(DeviceSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(PowerEstimator.class, "instance", null);
        ReflectionHelpers.setStaticField(ToastUtil.class, "toast", null);
        SettingsPrefs.recordUpdateCheck(app);
        // The starting values fix the first step of each cycle: from automatic brightness the
        // first click sets manual 40 (c5), from 15000 ms the first timeout click sets 30 s (c6),
        // and from volume 0 the first sound click sets 30% (c7).
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        audio().setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
        app.sendStickyBroadcast(TestHost.battery(50, 315));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = ReflectionHelpers.getField(main, "saverFragment");
        idle(2000);
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Lets the clock run in steps, so that frames (and their sync barriers) come and go. */
    private void idle(long ms) {
        // Steps are at most 500 ms, so 1500 ms runs as 500 + 500 + 500 and 60_000 ms as 120 steps.
        for (long step; ms > 0; ms -= step) {
            step = Math.min(ms, 500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    private View view(int id) {
        return page.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int progress(int id) {
        return ((ProgressBar) view(id)).getProgress();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle(1500);
    }

    private Intent started(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The hours and minutes of a time the way the page writes them. */
    private String hm(double hours) {
        // Minutes are truncated, and any part that is zero is dropped: 2.5 gives "2 h 30 min",
        // 0.75 gives "45 min", 3.0 gives "3 h " with its trailing space, and 0 gives "".
        int h = (int) hours, m = (int) (60 * (hours - h));
        return (h > 0 ? h + " h " : "") + (m > 0 ? m + " min" : "");
    }

    private boolean onTop(int id) {
        View panel = view(id);
        ViewGroup parent = (ViewGroup) panel.getParent();
        // A ViewGroup draws later children over earlier ones, so the last visible child is the
        // panel on top.
        return panel.getVisibility() == View.VISIBLE
                && parent.getChildAt(parent.getChildCount() - 1) == panel;
    }

    @Test
    public void c1_gaugePercentAndTimeLeftFollowBroadcasts() {
        float cover = app.getResources().getDimension(R.dimen.battery_cover_height);
        double last = 0;
        for (int level : new int[] {15, 50, 100}) {
            send(TestHost.battery(level, 315));
            assertEquals(level + "%", text(R.id.tv_percent));
            View gauge = view(R.id.battery_level_view);
            // Gauge height is level/100 of the cover height, truncated. At 15% the low drawable is
            // used because the level is at or below 20. The time left shows as hours:minutes, so
            // 3.75 h reads "3:45", and it must grow with the level.
            assertEquals((int) (level / 100f * cover), gauge.getLayoutParams().height);
            assertEquals(level <= 20 ? R.drawable.battery_level_low : R.drawable.battery_level,
                    shadowOf(gauge.getBackground()).getCreatedFromResId());
            double left = page.powerEstimator.estimateScreenDrain(level);
            assertTrue(left > last);
            last = left;
            assertEquals((int) left + ":" + (int) ((left - (int) left) * 60),
                    text(R.id.tv_remaining_time_hour) + ":" + text(R.id.tv_remaining_time_min));
        }
        // A clean less than 3 minutes old credits its saved minutes.
        SettingsPrefs.recordCleanTime(app);
        SettingsPrefs.setSavedMin(app, 90);
        // With 90 saved minutes credited, the hour field shows the estimate plus 1.5 h, truncated.
        send(TestHost.battery(99, 315));
        assertEquals((int) (page.powerEstimator.estimateScreenDrain(99) + 1.5) + "",
                text(R.id.tv_remaining_time_hour));
    }

    @Test
    public void c2_temperatureUnitVoltageAndHealth() {
        // Temperature 315 shows "31.5" °C and health shows the good string. The unit broadcast
        // with tempUnit true switches to Fahrenheit: 31.5 gives 88.7, and a reading of 400 gives
        // 40.0 °C, which is "104.0" °F.
        assertEquals("31.5", text(R.id.tv_temperation));
        assertEquals("°C", text(R.id.tv_temp_flag));
        assertEquals("4.0", text(R.id.tv_voltage));
        assertEquals(app.getString(R.string.health_good), text(R.id.tv_capacity));
        send(new Intent("com.velmetro.battery.temp.unit").putExtra("tempUnit", true));
        assertEquals(String.valueOf(31.5f * 9 / 5 + 32), text(R.id.tv_temperation));
        assertEquals("°F", text(R.id.tv_temp_flag));
        send(TestHost.battery(50, 400));
        assertEquals("104.0", text(R.id.tv_temperation));
        send(new Intent("com.velmetro.battery.temp.unit").putExtra("tempUnit", false));
        assertEquals("40.0", text(R.id.tv_temperation));
        assertEquals("°C", text(R.id.tv_temp_flag));
    }

    @Test
    public void c3_timeLeftPerActivityRowsAndTwoLongestInGreen() {
        int[] rows = {R.id.tv_time_3G_phone_remaining, R.id.tv_time_3G_net_remaining,
                R.id.tv_time_wifi_remaining, R.id.tv_time_music_remaining,
                R.id.tv_time_vedio_remaining, R.id.tv_time_text_remaining, R.id.tv_time_gps_remaining};
        PowerEstimator e = page.powerEstimator;
        double[] hours = {e.estimateRadioActiveDrain(50), e.estimateRadioDrain(50),
                e.estimateWifiDrain(50), e.estimateAudioDrain(50), e.estimateVideoDrain(50),
                e.estimateBluetoothDrain(50), e.estimateGpsDrain(50)};
        double[] sorted = hours.clone();
        java.util.Arrays.sort(sorted);
        int green = app.getResources().getColor(R.color.text_green);
        for (int i = 0; i < rows.length; i++) {
            assertEquals(hm(hours[i]), text(rows[i]));
            // Of the seven estimates, the rows at or above the sixth smallest value, sorted[5],
            // are green. That is the two longest, or more if values tie.
            assertEquals(hours[i] >= sorted[5],
                    ((TextView) view(rows[i])).getCurrentTextColor() == green);
        }
        // Saver -> Usage -> Saver at an unchanged level keeps the rows.
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        // Going Saver, Usage, Saver at an unchanged level keeps the GPS row. A new level of 20
        // recomputes it.
        pager.setCurrentItem(2, false);
        idle(1000);
        pager.setCurrentItem(0, false);
        idle(1000);
        assertEquals(hm(hours[6]), text(R.id.tv_time_gps_remaining));
        send(TestHost.battery(20, 315));
        assertEquals(hm(e.estimateGpsDrain(20)), text(R.id.tv_time_gps_remaining));
    }

    @Test
    public void c4_quickSwitchesFlipStateButtonAndToast() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BooleanSupplier[] states = {wifi::isWifiEnabled,
                () -> BluetoothAdapter.getDefaultAdapter().isEnabled(),
                ContentResolver::getMasterSyncAutomatically};
        int[] buttons = {R.id.ib_wifi, R.id.ib_bluetooth, R.id.ib_sync};
        int[][] toasts = {{R.string.wifi_off, R.string.wifi_on},
                {R.string.bluetooth_off, R.string.bluetooth_on},
                {R.string.sync_off, R.string.sync_on}};
        for (int i = 0; i < buttons.length; i++) {
            for (int round = 0; round < 2; round++) {
                // Each switch is clicked twice. On every click the new state, the button's
                // selected flag and the toast (index 1 for on, 0 for off) must all agree.
                boolean on = !states[i].getAsBoolean();
                view(buttons[i]).performClick();
                assertEquals("switch " + i, on, states[i].getAsBoolean());
                assertEquals(on, view(buttons[i]).isSelected());
                assertEquals(app.getString(toasts[i][on ? 1 : 0]), ShadowToast.getTextOfLatestToast());
            }
        }
        // The host (API 35) lets no app switch GPS, which stays on: the button asks to turn it off.
        view(R.id.ib_gps).performClick();
        // GPS state does not change here. The button stays unselected and the page toasts the
        // "off" string.
        assertFalse(view(R.id.ib_gps).isSelected());
        assertEquals(app.getString(R.string.gps_off), ShadowToast.getTextOfLatestToast());
        // Nor mobile data: its data-usage settings open instead.
        view(R.id.ib_gprs).performClick();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void c5_brightnessCyclesAutoThenFixedLevels() throws Exception {
        int[] levels = {40, 128, 255};
        int[] toasts = {R.string.bright_15, R.string.bright_50, R.string.bright_100};
        // Three clicks step through manual 40, 128 and 255, and a fourth returns to automatic.
        for (int i = 0; i < 3; i++) {
            view(R.id.ib_screen_bright).performClick();
            assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                    Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
            assertEquals(levels[i], Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
            assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        view(R.id.ib_screen_bright).performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(app.getString(R.string.bright_aut0), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void c6_screenTimeoutCycles() throws Exception {
        int[] seconds = {30, 60, 300, 1800, 15};
        int[] toasts = {R.string.bright_timeout_30, R.string.bright_timeout_1min,
                R.string.bright_timeout_5min, R.string.bright_timeout_30min, R.string.bright_timeout_15};
        for (int i = 0; i < seconds.length; i++) {
            view(R.id.ib_screen_timeout).performClick();
            assertEquals(seconds[i] * 1000,
                    Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
            assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void c7_volumeCycles() {
        int max = audio().getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        // Levels are truncated fractions of the stream maximum. For a maximum of 7 the cycle gives
        // 2, 4, 7, 0.
        int[] volumes = {(int) (max * 0.3f), (int) (max * 0.6f), max, 0};
        int[] toasts = {R.string.audio_30, R.string.audio_60, R.string.audio_100, R.string.audio_0};
        for (int i = 0; i < volumes.length; i++) {
            view(R.id.ib_sound).performClick();
            assertEquals(volumes[i], audio().getStreamVolume(AudioManager.STREAM_SYSTEM));
            assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void c8_oneKeySaveOpensCleanScreenWithBatteryFacts() {
        // One-key save passes the battery technology, "Li-ion" from the broadcast, and the page's
        // capacity, which must be positive, to the clean screen.
        view(R.id.tv_one_key_save).performClick();
        Intent intent = started(CleanRunningAppActivity.class);
        assertEquals("Li-ion", intent.getStringExtra("technology"));
        assertEquals(page.batteryCapacity, intent.getIntExtra("capacity", -1));
        assertTrue(page.batteryCapacity > 0);
    }

    @Test
    public void c9_panelsSwapOnChargingAndWithTheTwoSwitches() {
        View toCharging = view(R.id.save_switch_charging);
        View oneKey = view(R.id.tv_one_key_save);
        // When not charging, the saver header is on top and the switch to the charging header is
        // hidden.
        assertTrue(onTop(R.id.rl_saver_header));
        assertNotEquals(View.VISIBLE, toCharging.getVisibility());

        // An AC charging broadcast puts the charging header on top and shows the charging icon and
        // an enabled switch.
        send(TestHost.battery(50, 315, CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        assertTrue(onTop(R.id.rl_charging_header));
        assertTrue(toCharging.getVisibility() == View.VISIBLE && toCharging.isEnabled());
        assertEquals(View.VISIBLE, view(R.id.iv_charging).getVisibility());

        // Each switch swaps the headers; 1000 ms covers the swap. One-key save is enabled only
        // while the saver header is on top. Unplugging returns the saver header and hides the
        // charging controls.
        view(R.id.charging_switch_save).performClick();
        idle(1000);
        assertTrue(onTop(R.id.rl_saver_header));
        assertTrue(oneKey.isEnabled());

        toCharging.performClick();
        idle(1000);
        assertTrue(onTop(R.id.rl_charging_header));
        assertFalse(oneKey.isEnabled());

        send(TestHost.battery(50, 315));
        assertTrue(onTop(R.id.rl_saver_header));
        assertTrue(oneKey.isEnabled());
        assertNotEquals(View.VISIBLE, toCharging.getVisibility());
        assertNotEquals(View.VISIBLE, view(R.id.iv_charging).getVisibility());
    }

    @Test
    public void c10_chargingStagesTimeToFullCountdownAndTips() {
        // At 40% on USB the speed stage shows progress 50. Time to full is the estimate plus 0.16
        // h, written as hours:minutes.
        send(TestHost.battery(40, 315, CHARGING, BatteryManager.BATTERY_PLUGGED_USB));
        assertEquals("40", text(R.id.tv_charging_level));
        assertEquals(50, progress(R.id.pb_progress_speed));
        double full = page.powerEstimator.estimateChargingTime(40, true) + 0.16;
        assertEquals((int) full + ":" + (int) ((full - (int) full) * 60),
                text(R.id.tv_charge_time_hour) + ":" + text(R.id.tv_charge_time_min));

        // At 90% the continuous stage is shown: the speed bar is gone, speed progress is 100 and
        // continuous progress is 50.
        send(TestHost.battery(90, 315, CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        assertEquals(View.GONE, view(R.id.pb_charge_speed).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.pb_charge_continuous).getVisibility());
        assertEquals(100, progress(R.id.pb_progress_speed));
        assertEquals(50, progress(R.id.pb_progress_continuous));

        // At 100% while charging, the trickle stage counts down from "0:10" by one minute per
        // minute. After 60 s the minute reads 9 and progress reads 10, one tenth of the 10
        // minutes. The repeated broadcast does not restart the count, and after 10 minutes no
        // message 1 remains.
        send(TestHost.battery(100, 315, CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        assertEquals(View.VISIBLE, view(R.id.pb_charge_trickle).getVisibility());
        assertEquals("0:10", text(R.id.tv_charge_time_hour) + ":" + text(R.id.tv_charge_time_min));
        idle(60_000);
        assertEquals("9", text(R.id.tv_charge_time_min));
        assertEquals(10, progress(R.id.pb_progress_trickle));
        send(TestHost.battery(100, 315, CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        idle(9 * 60_000);
        assertEquals("0", text(R.id.tv_charge_time_min));
        assertEquals(100, progress(R.id.pb_progress_trickle));
        assertFalse(page.chargingHeader.handler.hasMessages(1));

        // FULL status hides the trickle bar and shows "0:0".
        send(TestHost.battery(100, 315, BatteryManager.BATTERY_STATUS_FULL,
                BatteryManager.BATTERY_PLUGGED_AC));
        assertEquals(View.GONE, view(R.id.pb_charge_trickle).getVisibility());
        assertEquals("0:0", text(R.id.tv_charge_time_hour) + ":" + text(R.id.tv_charge_time_min));

        // Clicking the speed stage shows its tip. A second tip replaces the text, is still shown 7
        // s after the second click, and is gone by 8.5 s.
        view(R.id.fl_speed).performClick();
        assertTrue(page.chargingHeader.tipWindow.isShowing());
        assertEquals(app.getString(R.string.charge_speed_des),
                ((TextView) page.chargingHeader.tipWindow.getContentView()).getText().toString());
        idle(5000);
        view(R.id.iv_charge_finish).performClick();
        assertEquals(app.getString(R.string.charge_trickle_des),
                ((TextView) page.chargingHeader.tipWindow.getContentView()).getText().toString());
        idle(7000);
        assertTrue(page.chargingHeader.tipWindow.isShowing());
        idle(1500);
        assertFalse(page.chargingHeader.tipWindow.isShowing());
    }

    @Test
    public void c11_infoCardOpensBatteryCheck() {
        view(R.id.cardview_click).performClick();
        Intent intent = started(CheckBatteryActivity.class);
        assertEquals("Li-ion", intent.getStringExtra("technology"));
        assertEquals(page.batteryCapacity, intent.getIntExtra("capacity", -1));
    }

    @Test
    public void c12_settingsIconsOpenSettingsAndAnimateOnReturn() {
        // Both settings icons start SettingActivity for result.
        view(R.id.iv_charging_setting).performClick();
        ShadowActivity.IntentForResult charging = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), charging.intent.getComponent().getClassName());
        view(R.id.iv_setting).performClick();
        ShadowActivity.IntentForResult saver = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), saver.intent.getComponent().getClassName());
        // The low 16 bits hold the fragment's own request code, 1. The support library uses the
        // upper bits to route the result back to the fragment.
        assertEquals(1, saver.requestCode & 0xffff);
        assertFalse(ReflectionHelpers.<Boolean>getField(page.saverHeader.settingView, "toggled"));
        // RESULT_OK for the saver request sets "toggled" on the settings views of both headers.
        shadowOf(main).receiveResult(saver.intent, Activity.RESULT_OK, null);
        idle(1000);
        assertTrue(ReflectionHelpers.<Boolean>getField(page.saverHeader.settingView, "toggled"));
        assertTrue(ReflectionHelpers.<Boolean>getField(page.chargingHeader.settingView, "toggled"));
    }

    @Test
    public void c13_giftIconOpensGiftPage() {
        // The gift icon starts GiftAddActivity; started() fails if another activity starts.
        view(R.id.gift_container).performClick();
        started(GiftAddActivity.class);
    }
}
