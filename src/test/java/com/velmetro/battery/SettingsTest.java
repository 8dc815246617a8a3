/*
 * Drives the settings screen under Robolectric against a running BatteryCoreService and checks
 * that each switch stores its preference, broadcasts it, and changes what the service does with
 * later battery broadcasts. Each test calls open() to build the service and then the screen. It
 * then uses flip() to tap a switch, battery() to push a sticky battery intent and posted() to read
 * and clear a notification. Static singletons are cleared in setUp so objects cached by an earlier
 * test can't carry over. The update-check tests point UpdateChecker at a local TestHost.Server and
 * poll the progress dialog until it closes.
 */
package com.velmetro.battery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.util.ui.ChargeFolderManager;
import com.velmetro.battery.util.ui.NotificationHelper;
import com.velmetro.battery.util.ui.ToastUtil;
import com.velmetro.battery.util.ui.UpdateChecker;
import com.velmetro.battery.view.AboutUsWidget;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private NotificationManager nm;
    /**
     * Kept so tests can read the running service's fields and send it start commands.
     */
    private ServiceController<BatteryCoreService> service;
    /**
     * Kept so a test can pause and stop the screen partway through.
     */
    private ActivityController<SettingActivity> screen;
    private SettingActivity settings;

    @Before
    public void setUp() {
        // Must run before any activity is built, or idling the looper never ends while view
        // animations keep posting frames.
        TestHost.pauseFrames();
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        // Clears the cached notification helper, charge-folder manager and last toast, so each
        // test starts without objects a previous test created.
        NotificationHelper.reset();
        ReflectionHelpers.setStaticField(ChargeFolderManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ToastUtil.class, "toast", null);
        // Reports external storage as mounted, so code that checks the storage state finds it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Steps the clock, so frames that hold back messages get their turn. */
    private static void idle(long ms) {
        // Steps in 10 ms slices so delayed messages run in time order, each slice free to post
        // more; idle(50) runs five steps, and a time not a multiple of 10 rounds up (idle(15) runs
        // two steps, 20 ms).
        for (long t = 0; t < ms; t += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Starts the service, then the settings screen. */
    private void open() {
        // The service is created first, so it is already running when the screen's switch
        // broadcasts and later battery intents arrive.
        service = Robolectric.buildService(BatteryCoreService.class).create();
        screen = Robolectric.buildActivity(SettingActivity.class).setup();
        settings = screen.get();
        // Gives the screen's posted start-up work 50 ms before the first tap.
        idle(50);
    }

    /** Taps a switch; its key must be stored and broadcast, under that name, with the new state. */
    private boolean flip(int id, String key, String action) {
        CompoundButton button = settings.findViewById(id);
        button.performClick();
        idle(50);
        // Read after the click, so the return value is the new state whichever way the switch
        // began.
        boolean on = button.isChecked();
        assertEquals(on, SettingsPrefs.getSettingBoolean(app, key));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is checked, so the switch's broadcast must be the last one
        // sent during the 50 ms idle.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(action, last.getAction());
        // The default is the opposite of the expected value, so a broadcast lacking the extra
        // fails here.
        assertEquals(on, last.getBooleanExtra(key, !on));
        return on;
    }

    private void battery(Intent intent) {
        // Sticky, so a receiver registered later still gets the latest reading; the 50 ms idle
        // lets receivers handle it.
        app.sendStickyBroadcast(intent);
        idle(50);
    }

    private boolean posted(int id) {
        boolean shown = shadowOf(nm).getNotification(id) != null;
        // Cancelling after the read means a later check for the same id sees only a notification
        // posted after this point.
        nm.cancel(id);
        return shown;
    }

    /** An alert switch turned off keeps its alert away; turned on again, the alert comes. */
    private void alertSwitch(int id, String key, String action, Intent alarm, int notifyId) {
        open();
        // The test expects every alert switch to start on, so the first tap turns it off.
        assertFalse(flip(id, key, action));
        battery(alarm);
        assertFalse(posted(notifyId));
        assertTrue(flip(id, key, action));
        battery(alarm);
        assertTrue(posted(notifyId));
    }

    @Test
    public void j1_statusNotificationSwitch() {
        open();
        battery(TestHost.battery(50, 300));
        // Notification 1000 starts off, so a battery update alone posts nothing.
        assertFalse(posted(1000));
        assertTrue(flip(R.id.sc_show_notify, "showNotify", "com.velmetro.battery.show.notifycation"));
        battery(TestHost.battery(50, 300));
        // Read without cancelling, so the next flip can be seen removing it.
        assertTrue(shadowOf(nm).getNotification(1000) != null);
        assertFalse(flip(R.id.sc_show_notify, "showNotify", "com.velmetro.battery.show.notifycation"));
        // Turning the switch off must remove the notification at once, with no further battery
        // update.
        assertNull(shadowOf(nm).getNotification(1000));
    }

    @Test
    public void j2_lowBatteryAlertSwitch() {
        // Level 15 of 100 at 300 tenths (30.0 degrees) must raise alert 1001.
        alertSwitch(R.id.sc_low_power_notify, "lowPowerNotify", "com.velmetro.battery.lowpower.prompt",
                TestHost.battery(15, 300), 1001);
    }

    @Test
    public void j3_highTemperatureAlertSwitch() {
        // 450 tenths is 45.0 degrees at a normal level of 50, which must raise alert 1002.
        alertSwitch(R.id.sc_high_temp_notify, "highTempNotify", "com.velmetro.battery.hightemp.prompt",
                TestHost.battery(50, 450), 1002);
    }

    @Test
    public void j4_fullChargeAlertSwitch() {
        // Level 100 with status full and plugged into AC must raise alert 1003.
        alertSwitch(R.id.sc_full_charge_notify, "fullChargNotify", "com.velmetro.battery.fullcharg.prompt",
                TestHost.battery(100, 300, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC), 1003);
    }

    @Test
    public void j5_alertSoundSwitch() {
        open();
        // Taken before any flip, because wasResourcePlayed is later asked of this same pool.
        SoundPool pool = ReflectionHelpers.getField(service.get(), "soundPool");
        assertFalse(flip(R.id.sc_audio_notify, "audioNotify", "com.velmetro.battery.audioNotify"));
        battery(TestHost.battery(15, 300));
        assertTrue(posted(1001));
        // With sound off the alert still posts; only the sound is withheld.
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.alert));
        assertTrue(flip(R.id.sc_audio_notify, "audioNotify", "com.velmetro.battery.audioNotify"));
        // A reading of 50 comes between the two lows, so the second 15 arrives as a fresh drop
        // with sound on.
        battery(TestHost.battery(50, 300));
        battery(TestHost.battery(15, 300));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.alert));
    }

    @Test
    public void j6_fahrenheitSwitchReachesSaverPageAndNotification() {
        app.sendStickyBroadcast(TestHost.battery(50, 300));
        SettingsPrefs.recordUpdateCheck(app);
        // A battery reading, a recorded update check and the status notification are all in place
        // before MainActivity starts.
        SettingsPrefs.putSettingBoolean(app, "showNotify", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(50);
        // Kept and read after the settings screen opens, so the unit change must reach a page that
        // is already built.
        View page = main.saverFragment.getView();
        open();
        TextView degrees = page.findViewById(R.id.tv_temperation);
        TextView unit = page.findViewById(R.id.tv_temp_flag);
        // 300 tenths shows as 30.0 °C.
        assertEquals("30.0 °C", degrees.getText() + " " + unit.getText());
        assertTrue(flip(R.id.sc_temp_unit, "tempUnit", "com.velmetro.battery.temp.unit"));
        // 30.0 × 9 / 5 + 32 = 86.0 °F, shown without any new battery broadcast.
        assertEquals("86.0 °F", degrees.getText() + " " + unit.getText());
        battery(TestHost.battery(50, 300));
        // Inflates the notification's RemoteViews to read the temperature text it carries.
        TextView shown = shadowOf(nm).getNotification(1000).contentView.apply(app, null)
                .findViewById(R.id.tv__notification_temperature);
        // The notification writes the unit with U+00BA and no space, unlike the page's "86.0 °F".
        assertEquals("86.0\u00BAF", shown.getText().toString());
    }

    @Test
    public void j7_lockScreenSwitch() {
        open();
        assertTrue(flip(R.id.sc_lock_screen, "showLockScreen", "com.velmetro.battery.lockscreen"));
        // The service's field changes straight away, so the switch's broadcast reached the running
        // service.
        assertTrue(service.get().showLockScreen);
        // Sends a start command carrying power_state true; after 400 ms the service must have
        // started LockScreenActivity.
        service.withIntent(new Intent().putExtra("power_state", true)).startCommand(0, 1);
        idle(400);
        assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(flip(R.id.sc_lock_screen, "showLockScreen", "com.velmetro.battery.lockscreen"));
        assertFalse(service.get().showLockScreen);
        // With the switch off, a screen-off broadcast must start no activity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(400);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Taps "check for update" and waits (bounded) for the check to end. */
    private void checkForUpdate() throws InterruptedException {
        settings.findViewById(R.id.tv_check_update).performClick();
        // The progress dialog must be showing right after the tap, before any reply arrives.
        assertTrue(settings.progressDialog.isShowing());
        // Real sleeps give the HTTP and worker threads time, while idle() moves the looper clock;
        // the loop is capped at 3000 rounds, roughly 15 s of 5 ms sleeps.
        for (int i = 0; i < 3000 && settings.progressDialog.isShowing(); i++) {
            Thread.sleep(5);
            idle(10);
        }
        assertFalse(settings.progressDialog.isShowing());
    }

    @Test
    public void j8_checkForUpdateShowsUpdateDialog() throws Exception {
        TestHost.Server server = new TestHost.Server();
        try {
            // With no override set, the server answers this path from the JSON file under
            // stubs/server.
            ReflectionHelpers.setStaticField(UpdateChecker.class, "dlUrl", server.url("/battery/battery_version_control.json"));
            open();
            checkForUpdate();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Update available", shadowOf(dialog).getTitle().toString());
            assertTrue(dialog.isShowing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void j8_upToDateOrFailedToastAndNothingOnceLeft() throws Exception {
        TestHost.Server server = new TestHost.Server();
        try {
            String path = "/battery/battery_version_control.json";
            ReflectionHelpers.setStaticField(UpdateChecker.class, "dlUrl", server.url(path));
            // A versionCode of 1 must be taken as up to date.
            server.serve(path, "{\"versionCode\": 1}");
            open();
            checkForUpdate();
            assertEquals("Version is up to date", ShadowToast.getTextOfLatestToast());
            // The latest dialog is still the progress dialog, so no update dialog was made.
            assertSame(settings.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
            // null makes the server answer 404, which must end in the failure toast.
            server.serve(path, null);
            checkForUpdate();
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals("Update check failed", ShadowToast.getTextOfLatestToast());
            server.serve(path, "{\"versionCode\": 5}");
            // Once the screen is paused and stopped, a reply with versionCode 5 must bring neither
            // a toast nor a dialog.
            screen.pause().stop();
            checkForUpdate();
            assertEquals(2, ShadowToast.shownToastCount());
            assertSame(settings.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
            // The third check still reaches the server: one request per check.
            assertEquals(3, server.requests);
        } finally {
            server.stop();
        }
    }

    @Test
    public void m1_aboutUsWidgetCanBePlaced() throws Exception {
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        // Exactly one receiver in the app's package takes widget updates, and it must be
        // AboutUsWidget.
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        ActivityInfo receiver = found.get(0).activityInfo;
        assertEquals(AboutUsWidget.class.getName(), receiver.name);
        // Opens the provider XML that the receiver's meta-data names.
        XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // Skips the document start to reach the first element.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        assertEquals("appwidget-provider", xml.getName());
        // Yields 0 if initialLayout is missing.
        int layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Creates a widget from that layout and inflates its view.
        View view = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(AboutUsWidget.class, layout));
        // The layout's second child must be a TextView reading "Battery Saver".
        assertEquals("Battery Saver", ((TextView) ((android.view.ViewGroup) view).getChildAt(1)).getText().toString());
    }
}
