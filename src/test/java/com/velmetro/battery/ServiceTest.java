/*
 * Exercises the application start, BatteryCoreService and its receivers under Robolectric. It
 * covers status and alert notifications, periodic reminders, launches of the charging lock screen
 * and ownership of shared folders under DCIM. setUp clears NotificationHelper and both
 * folder-manager singletons so no state carries over between tests, and it mounts external storage
 * so folders can be made. Battery intents go out sticky so a receiver registered later still sees
 * the latest state. Each send is followed by idle(0) so receivers run before the assertions.
 */
package com.velmetro.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.Receiver.LockScreenReceiver;
import com.velmetro.battery.data.PowerEstimator;
import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.util.ui.ChargeFolderManager;
import com.velmetro.battery.util.ui.CleanFolderManager;
import com.velmetro.battery.util.ui.NotificationHelper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * Package name of a second installed app that competes for the same DCIM folders.
     */
    static final String SIBLING = "com.velmetro.sibling";
    static final String LOCK = LockScreenActivity.class.getName();
    static final long MIN = 60_000, HOUR = 60 * MIN, DAY = 24 * HOUR;
    Application app;
    NotificationManager nm;

    @Before
    public void setUp() {
        TestHost.pauseFrames();
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        NotificationHelper.reset();
        // Null instances make getInstance build fresh managers for each test.
        ReflectionHelpers.setStaticField(ChargeFolderManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CleanFolderManager.class, "instance", null);
        // The folder tests create directories under DCIM, which needs mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void send(Intent intent) {
        // A sticky battery change still reaches receivers that register after the send, as the
        // service does when a test starts it later.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            app.sendStickyBroadcast(intent);
        } else {
            app.sendBroadcast(intent);
        }
        // Zero looper time still runs the tasks already due, which delivers the broadcast.
        idle(0);
    }

    void send(String action, String key, boolean value) {
        send(new Intent(action).putExtra(key, value));
    }

    void pref(String key, boolean value) {
        SettingsPrefs.putSettingBoolean(app, key, value);
    }

    BatteryCoreService start(Intent intent) {
        // Creates the service and starts it with flags 0 and start id 1; later starts in a test
        // pass ids 2 and 3.
        BatteryCoreService service = Robolectric.buildService(BatteryCoreService.class, intent)
                .create().startCommand(0, 1).get();
        idle(0);
        return service;
    }

    static Intent extra(String key) {
        return new Intent().putExtra(key, true);
    }

    String text(int notifyId, int viewId) {
        Notification n = shadowOf(nm).getNotification(notifyId);
        // The notification's RemoteViews are inflated so the test can read the text they show.
        return ((TextView) n.contentView.apply(app, null).findViewById(viewId)).getText().toString();
    }

    /** The last activity started since the previous call, or null. */
    Intent started() {
        Intent last = null;
        // getNextStartedActivity pops the queue, so the loop empties it.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    String nextActivity() {
        Intent next = started();
        return next == null ? null : next.getComponent().getClassName();
    }

    boolean lockReceiverRegistered() {
        return lockReceivers() > 0;
    }

    /**
     * Counting, rather than checking presence, lets a7 show that repeated starts register the
     * receiver only once.
     */
    int lockReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof LockScreenReceiver) {
                n++;
            }
        }
        return n;
    }

    static int callListeners(TelephonyManager phone) {
        // The shadow method is called reflectively and filtered to call-state listeners, so the
        // count shows whether the service is listening for calls.
        Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(phone), "getListenersForFlags",
                ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        int n = 0;
        for (Object listener : listeners) {
            n++;
        }
        return n;
    }

    List<String> shortcuts() {
        List<String> targets = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Only launcher shortcut broadcasts count, and each yields its target's short class
            // name, such as .SplashActivity.
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                Intent target = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                targets.add(target.getComponent().getShortClassName());
            }
        }
        return targets;
    }

    File folder(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
    }

    void installSibling() {
        PackageInfo info = new PackageInfo();
        info.packageName = SIBLING;
        // Registering the package makes it count as installed, so its DCIM folders are treated as
        // owned rather than stale.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void a1_appStartStartsServiceAndOpensDatabase() {
        assertTrue(app instanceof BatteryApplication);
        // The application's own startup must have started the core service and opened battery-db
        // with an empty custom-mode table.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BatteryCoreService.class.getName(), started.getComponent().getClassName());
        assertNotNull(BatteryApplication.getDaoMaster());
        assertEquals(0, BatteryApplication.getDaoMaster().newSession().getCustomModeDao().count());
        assertTrue(app.getDatabasePath("battery-db").exists());
        assertEquals(new File(app.getCacheDir(), "httpCache"),
                BatteryApplication.getHttpClient().cache().directory());
        assertTrue(com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited());
        assertNotNull(BatteryApplication.backgroundExecutor);
    }

    @Test
    public void a2_splashOpensMainAndSendsShortcutsOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash claims the clean folder for this package and sends both shortcuts at once.
        assertTrue(new File(folder(".acme_clean"), app.getPackageName()).isDirectory());
        assertEquals(Arrays.asList(".ShortCutSaverActivity_Alter", ".SplashActivity"), shortcuts());
        // MainActivity opens at exactly 1000 ms: nothing has started at 999 ms, and it starts one
        // millisecond later.
        idle(999);
        assertNull(nextActivity());
        idle(1);
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertTrue(splash.isFinishing());
        // A second splash opens MainActivity within 300 ms and adds no shortcuts, so the count
        // stays at 2.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(300);
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertEquals(2, shortcuts().size());
    }

    @Test
    public void a2_splashSendsNoShortcutsWhileSiblingOwnsCleanFolder() {
        installSibling();
        // With the sibling installed and owning the clean folder, no shortcuts go out and this
        // package's folder is never made.
        assertTrue(new File(folder(".acme_clean"), SIBLING).mkdirs());
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(300);
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertTrue(shortcuts().isEmpty());
        assertFalse(new File(folder(".acme_clean"), app.getPackageName()).exists());
    }

    @Test
    public void a3_helperReceiverStartsServiceWithItsExtras() {
        shadowOf(app).clearStartedServices();
        String[] actions = {Intent.ACTION_POWER_CONNECTED, Intent.ACTION_USER_PRESENT, Intent.ACTION_BOOT_COMPLETED};
        for (String action : actions) {
            send(new Intent(action));
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(BatteryCoreService.class.getName(), started.getComponent().getClassName());
            // Reference comparison works because action comes from the same array. Only
            // POWER_CONNECTED sets power_state and only BOOT_COMPLETED sets after_boot_finish;
            // USER_PRESENT sets neither.
            assertEquals(action == actions[0], started.getBooleanExtra("power_state", false));
            assertEquals(action == actions[2], started.getBooleanExtra("after_boot_finish", false));
        }
    }

    /**
     * Truncates to whole hours and minutes, so 2.75 gives "Remaining: 2 h 45 min".
     */
    String remaining(double hours) {
        int h = (int) hours;
        return "Remaining: " + h + " h " + (int) ((hours - h) * 60) + " min";
    }

    @Test
    public void a4_statusNotificationShowsLevelTimeAndTemperature() {
        pref("showNotify", true);
        start(new Intent());
        send(TestHost.battery(15, 385));
        assertEquals("15%", text(1000, R.id.tv__notification_level));
        // Temperature arrives in tenths of a degree, so 385 reads as 38.5 ℃.
        assertEquals("38.5\u2103", text(1000, R.id.tv__notification_temperature));
        double hours = PowerEstimator.getInstance(app).estimateScreenDrain(15);
        assertEquals(remaining(hours), text(1000, R.id.tv_remaining_time));
        // 90 saved minutes together with a fresh clean time add 1.5 hours to the estimate checked
        // below.
        SettingsPrefs.setSavedMin(app, 90);
        SettingsPrefs.recordCleanTime(app);
        send("com.velmetro.battery.temp.unit", "tempUnit", true);
        send(TestHost.battery(15, 297));
        // With Fahrenheit on, 297 is 29.7 × 9/5 + 32 = 85.46, shown as 85.5.
        assertEquals("85.5\u00BAF", text(1000, R.id.tv__notification_temperature));
        assertEquals(remaining(hours + 1.5), text(1000, R.id.tv_remaining_time));
        // Turning the notification off removes it, and later battery changes do not post it again.
        send("com.velmetro.battery.show.notifycation", "showNotify", false);
        assertNull(shadowOf(nm).getNotification(1000));
        send(TestHost.battery(14, 385));
        assertNull(shadowOf(nm).getNotification(1000));
    }

    @Test
    public void a5_alertsForLowLevelHighTemperatureAndFullCharge() {
        BatteryCoreService service = start(new Intent());
        // The service's SoundPool is read by reflection so its shadow can report which sounds
        // played.
        SoundPool pool = ReflectionHelpers.getField(service, "soundPool");
        send(TestHost.battery(15, 300));
        assertEquals("Low battery", text(1001, R.id.tv_notify_title));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.alert));
        send(TestHost.battery(50, 420));
        assertEquals("High battery temperature", text(1002, R.id.tv_notify_title));
        send(TestHost.battery(100, 300, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC));
        assertNotNull(shadowOf(nm).getNotification(1003));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.charg_full));
    }

    boolean posted(int id) {
        boolean shown = shadowOf(nm).getNotification(id) != null;
        nm.cancel(id);
        return shown;
    }

    @Test
    public void a5_alertLatchesAndSwitches() {
        BatteryCoreService service = start(new Intent());
        SoundPool pool = ReflectionHelpers.getField(service, "soundPool");
        // Each row holds level, temperature, notification id and whether it must post. The
        // low-level alert posts at 20, stays quiet at 19, re-arms on rising to 21 and posts again
        // at 18. The high-temperature alert posts from 420, stays quiet at 450, re-arms at 419 and
        // posts again at 430.
        int[][] cases = {{20, 300, 1001, 1}, {19, 300, 1001, 0}, {21, 300, 1001, 0}, {18, 300, 1001, 1},
                {50, 419, 1002, 0}, {50, 420, 1002, 1}, {50, 450, 1002, 0}, {50, 419, 1002, 0}, {50, 430, 1002, 1}};
        for (int[] c : cases) {
            send(TestHost.battery(c[0], c[1]));
            assertEquals(c[0] + "/" + c[1], c[3] == 1, posted(c[2]));
        }
        int full = BatteryManager.BATTERY_STATUS_FULL;
        // The full-charge alert posts on the first FULL only; a CHARGING status in between re-arms
        // it, so the fourth status posts again.
        int[] statuses = {full, full, BatteryManager.BATTERY_STATUS_CHARGING, full};
        for (int i = 0; i < statuses.length; i++) {
            send(TestHost.battery(100, 300, statuses[i], BatteryManager.BATTERY_PLUGGED_AC));
            assertEquals("status " + i, i == 0 || i == 3, posted(1003));
        }
        // With sound off the low alert still posts but plays nothing; the 50 % send before it
        // re-arms the alert.
        send("com.velmetro.battery.audioNotify", "audioNotify", false);
        shadowOf(pool).clearPlayed();
        send(TestHost.battery(50, 300));
        send(TestHost.battery(10, 300));
        assertTrue(posted(1001));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.alert));
        // With all three prompts off, no alert posts even though each condition is re-armed and
        // met.
        send("com.velmetro.battery.lowpower.prompt", "lowPowerNotify", false);
        send("com.velmetro.battery.hightemp.prompt", "highTempNotify", false);
        send("com.velmetro.battery.fullcharg.prompt", "fullChargNotify", false);
        send(TestHost.battery(50, 300));
        send(TestHost.battery(10, 300));
        send(TestHost.battery(100, 450, full, BatteryManager.BATTERY_PLUGGED_AC));
        assertFalse(posted(1001) | posted(1002) | posted(1003));
    }

    /**
     * Stores the last push, check and clean times as ages before now, then idles five minutes so a
     * service tick reads them.
     */
    void times(long pushAgo, long checkAgo, long cleanAgo) {
        long now = System.currentTimeMillis();
        app.getSharedPreferences("battery", 0).edit().putLong("preference_notification_push", now - pushAgo)
                .putLong("checkTime", now - checkAgo).putLong("cleanTime", now - cleanAgo).commit();
        idle(5 * MIN);
    }

    /** The screen the posted reminder opens (at most one may be posted), or null; clears it. */
    String reminder() {
        String shown = null;
        // The two reminder ids; the last saved intent of the pending intent names the screen it
        // opens.
        for (int id : new int[] {100010011, 100010012}) {
            Notification n = shadowOf(nm).getNotification(id);
            if (n != null) {
                assertNull(shown);
                Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
                shown = intents[intents.length - 1].getComponent().getShortClassName();
                nm.cancel(id);
            }
        }
        return shown;
    }

    @Test
    public void a6_tickPostsOneReminderPer22Hours() {
        start(new Intent());
        // The first start posts one reminder of either kind and stamps the push time within the
        // last minute.
        assertTrue(Arrays.asList(".CleanRunningAppActivity", ".CheckBatteryActivity").contains(reminder()));
        long pushed = app.getSharedPreferences("battery", 0).getLong("preference_notification_push", 0);
        assertTrue(System.currentTimeMillis() - pushed < MIN);
        idle(5 * MIN);
        assertNull(reminder());
        // A reminder needs more than 22 hours since the last push: 22 h less a minute posts
        // nothing, and 22 h plus a minute posts one.
        times(22 * HOUR - MIN, DAY, DAY);
        assertNull(reminder());
        times(22 * HOUR + MIN, DAY, DAY);
        assertNotNull(reminder());
    }

    @Test
    public void a6_reminderFallsBackToTheKindNotDoneFor3Hours() {
        start(new Intent());
        reminder();
        for (int i = 0; i < 8; i++) {
            // A check just under 3 hours ago and a clean just over gives the clean reminder.
            // Swapping the ages gives the check reminder on every round.
            times(DAY, 3 * HOUR - MIN, 3 * HOUR + MIN);
            assertEquals(".CleanRunningAppActivity", reminder());
            times(DAY, 3 * HOUR + MIN, HOUR);
            assertEquals(".CheckBatteryActivity", reminder());
        }
        // When both were done within 3 hours nothing posts, and the push time stays a day old.
        times(DAY, HOUR, 2 * HOUR);
        assertNull(reminder());
        long pushed = app.getSharedPreferences("battery", 0).getLong("preference_notification_push", 0);
        assertTrue(System.currentTimeMillis() - pushed > 23 * HOUR);
    }

    @Test
    public void a7_chargingLockScreenFollowsScreenCallsAndUnplug() {
        pref("showLockScreen", true);
        BatteryCoreService service = start(extra("power_state"));
        // The lock screen starts 400 ms after a power_state start, in a new task.
        idle(399);
        assertNull(nextActivity());
        idle(1);
        Intent lock = started();
        assertEquals(LOCK, lock.getComponent().getClassName());
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A second start command launches it again yet leaves exactly one registered receiver.
        service.onStartCommand(extra("power_state"), 0, 2);
        idle(400);
        assertEquals(LOCK, nextActivity());
        assertEquals(1, lockReceivers());
        for (String action : new String[] {Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON}) {
            send(new Intent(action));
            idle(400);
            assertEquals(LOCK, nextActivity());
        }
        TelephonyManager phone = service.getSystemService(TelephonyManager.class);
        assertEquals(1, callListeners(phone));
        // While a call is ringing, turning the screen off launches nothing.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(400);
        assertNull(nextActivity());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Unplugging drops both the receiver and the call listener, after which screen off
        // launches nothing.
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertFalse(lockReceiverRegistered());
        assertEquals(0, callListeners(phone));
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(400);
        assertNull(nextActivity());
    }

    @Test
    public void a7_lockScreenNeedsSettingAndChargingAfterBoot() {
        ServiceController<BatteryCoreService> controller =
                Robolectric.buildService(BatteryCoreService.class, extra("power_state")).create().startCommand(0, 1);
        // With the setting not yet on, a power_state start registers nothing.
        idle(400);
        assertFalse(lockReceiverRegistered());
        assertNull(nextActivity());
        pref("showLockScreen", true);
        send(TestHost.battery(50, 300));
        // after_boot_finish registers only when the setting is on and the latest battery state is
        // charging. 50 % unplugged leaves it unregistered, while 50 % charging on AC registers it
        // and launches.
        controller.withIntent(extra("after_boot_finish")).startCommand(0, 2);
        idle(400);
        assertFalse(lockReceiverRegistered());
        assertNull(nextActivity());
        send(TestHost.battery(50, 300, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        controller.withIntent(extra("after_boot_finish")).startCommand(0, 3);
        idle(400);
        assertTrue(lockReceiverRegistered());
        assertEquals(LOCK, nextActivity());
        // The receiver stays registered, but with the setting off, screen on launches nothing.
        pref("showLockScreen", false);
        send(new Intent(Intent.ACTION_SCREEN_ON));
        idle(400);
        assertNull(nextActivity());
    }

    @Test
    public void a8_siblingOwningChargeFolderKeepsLockScreenAway() {
        File own = new File(folder(".acme_charge"), app.getPackageName());
        File sibling = new File(folder(".acme_charge"), SIBLING);
        installSibling();
        assertTrue(sibling.mkdirs());
        pref("showLockScreen", true);
        // The sibling's existing .acme_charge folder blocks the lock screen: no launch, no own
        // folder, and isNeedChargeLock is false.
        start(extra("power_state"));
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(400);
        assertNull(nextActivity());
        assertFalse(own.exists());
        assertFalse(SettingsPrefs.getSettingBoolean(app, "isNeedChargeLock"));
        // Once the sibling is uninstalled its folder counts as stale. The next screen off deletes
        // it, claims the folder, sets the flag and launches.
        shadowOf(app.getPackageManager()).removePackage(SIBLING);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(400);
        assertEquals(LOCK, nextActivity());
        assertFalse(sibling.exists());
        assertTrue(own.isDirectory());
        assertTrue(SettingsPrefs.getSettingBoolean(app, "isNeedChargeLock"));
    }

    @Test
    public void a8_folderOwnershipRules() {
        installSibling();
        for (String name : new String[] {".acme_charge", ".acme_clean"}) {
            // One supplier runs the same steps against both managers.
            BooleanSupplier claim = name.equals(".acme_charge")
                    ? () -> ChargeFolderManager.getInstance().ensureChargeFolder(app)
                    : () -> CleanFolderManager.getInstance().ensureCleanFolder(app);
            File own = new File(folder(name), app.getPackageName());
            File sibling = new File(folder(name), SIBLING);
            File stale = new File(folder(name), "com.removed.app");
            // Claiming creates this package's folder, and claiming again still succeeds.
            assertTrue(claim.getAsBoolean() && own.isDirectory());
            assertTrue(claim.getAsBoolean());
            // A folder named after an uninstalled package is deleted, and this package's folder is
            // made again.
            assertTrue(own.delete() && stale.mkdirs());
            assertTrue(claim.getAsBoolean() && own.isDirectory());
            assertFalse(stale.exists());
            // An installed sibling's folder makes the claim fail without creating this package's
            // folder.
            assertTrue(own.delete() && sibling.mkdirs());
            assertFalse(claim.getAsBoolean());
            assertFalse(own.exists());
        }
    }
}
