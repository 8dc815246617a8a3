/*
 * Runs in the background to watch battery broadcasts and the app's own setting actions, post a
 * status notification and alert notifications, and bring up a charging lock screen. onCreate
 * copies setting flags from preferences into fields, registers a BatteryStateReceiver for all
 * those actions, loads two alert sounds and sends message 2 to a handler backed by
 * BatteryCoreCallback. The receiver, the callback and lockScreenTask are each given this service,
 * and the package-visible fields and methods are open to them. onStartCommand re-reads the lock
 * screen setting on each start and, when the intent carries the right extras, registers the screen
 * receiver and schedules lockScreenTask. onDestroy undoes the registrations, releases the sounds
 * and drops pending handler work.
 */
package com.velmetro.battery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RemoteViews;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.Receiver.LockScreenReceiver;
import com.velmetro.battery.data.PowerEstimator;
import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.popup.LowPowerWindow;
import com.velmetro.battery.util.ui.ChargeFolderManager;
import com.velmetro.battery.util.ui.DensityUtils;
import com.velmetro.battery.util.ui.NotificationHelper;

public class BatteryCoreService extends Service {

    /**
     * Separate IDs give the status notification and each alert kind their own slot, so posting one
     * replaces only an earlier notification with the same ID.
     */
    static final int NOTIFY_ID = 1000;
    static final int NOTIFY_ALERT_ID = 1001;
    static final int NOTIFY_TEMP_ALERT_ID = 1002;
    static final int NOTIFY_FULL_CHARGE_ALERT_ID = 1003;

    private BatteryStateReceiver batteryReceiver;
    private SoundPool soundPool;
    private int lowPowerSoundId;
    private int chargeFullSoundId;

    private PowerEstimator powerEstimator;
    NotificationManager notificationManager;

    NotificationHelper notificationHelper;

    /**
     * Copied from preferences in onCreate and package-visible, so code holding this service can
     * read or update them without reopening preferences.
     */
    boolean showNotify;
    boolean lowPowerNotify;
    boolean highTempNotify;
    boolean fullChargeNotify;
    boolean audioNotify;
    boolean useTempFahrenheit;
    boolean showLockScreen;
    private LockScreenReceiver lockScreenReceiver;
    /**
     * All three start true, and this class itself never changes them.
     */
    boolean lowPowerAlertArmed = true;
    boolean highTempAlertArmed = true;
    boolean fullChargeAlertArmed = true;

    /**
     * Adds the low power window above other apps as a system alert; on Android M and later this
     * method does nothing.
     */
    final void showOverlayView() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WindowManager wm = (WindowManager) getBaseContext().getSystemService(WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            wm.addView(new LowPowerWindow(getBaseContext()).show(), params);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationHelper = NotificationHelper.getInstance(getApplicationContext());

        //init settings
        this.showNotify = SettingsPrefs.getSettingBoolean(getApplicationContext(), "showNotify");
        this.lowPowerNotify = SettingsPrefs.getSettingBoolean(getApplicationContext(), "lowPowerNotify");
        this.highTempNotify = SettingsPrefs.getSettingBoolean(getApplicationContext(), "highTempNotify");
        // The preference key is spelled fullChargNotify, and any code that writes this setting
        // must use that exact string.
        this.fullChargeNotify = SettingsPrefs.getSettingBoolean(getApplicationContext(), "fullChargNotify");
        this.audioNotify = SettingsPrefs.getSettingBoolean(getApplicationContext(), "audioNotify");
        // A true value makes showBatteryNotification print the temperature in Fahrenheit instead
        // of Celsius.
        this.useTempFahrenheit = SettingsPrefs.getSettingBoolean(BatteryCoreService.this, "tempUnit");
        this.powerEstimator = PowerEstimator.getInstance(getApplicationContext());

        //battery changes and settings actions
        IntentFilter filter = new IntentFilter();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once as well as every later change.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // The app's own actions go to the same receiver; how each one is handled is decided in
        // BatteryStateReceiver.
        filter.addAction("com.velmetro.battery.show.notifycation");
        filter.addAction("com.velmetro.battery.lowpower.prompt");
        filter.addAction("com.velmetro.battery.hightemp.prompt");
        filter.addAction("com.velmetro.battery.fullcharg.prompt");
        filter.addAction("com.velmetro.battery.temp.unit");
        filter.addAction("com.velmetro.battery.lockscreen");
        filter.addAction("com.velmetro.battery.audioNotify");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        //register receiver to listen broadcast action
        batteryReceiver = new BatteryStateReceiver(this);
        registerReceiver(batteryReceiver, filter);

        //init sound pool
        this.soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        // Loading is asynchronous, and a play call made before a sound has finished loading
        // produces no sound.
        lowPowerSoundId = soundPool.load(getApplicationContext(), R.raw.alert, 1);
        chargeFullSoundId = soundPool.load(getApplicationContext(), R.raw.charg_full, 1);


        // Starts the handler's work with message code 2; what it does is decided in
        // BatteryCoreCallback.
        handler.sendEmptyMessage(2);
    }

    //Register the receiver of screen on and off
    public void registerLockScreenReceiver() {
        // Screen on and off broadcasts reach only receivers registered at run time, so this
        // registration cannot be moved to the manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.setPriority(999);
        // One receiver instance is reused across the repeated start commands, and registered once.
        if (lockScreenReceiver == null) {
            lockScreenReceiver = new LockScreenReceiver();
        } else {
            // Dropping the existing registration first keeps the reused instance from being
            // registered twice by the call below.
            unregisterLockScreenReceiver();
        }
        registerReceiver(lockScreenReceiver, filter);

    }

    // The receiver unregisters itself when power is disconnected, so it may be registered no more.
    private void unregisterLockScreenReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; it is swallowed, so a repeated unregister has no effect.
            unregisterReceiver(lockScreenReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    private boolean isCharging() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast registers nothing and just
        // returns the last battery intent.
        Intent batteryStatus = getBaseContext().registerReceiver(null, ifilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery still on the charger reports BATTERY_STATUS_FULL, which also counts as
        // charging here.
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Read on every start rather than taken from onCreate, so a changed setting takes effect
        // with the next start command.
        showLockScreen = SettingsPrefs.getSettingBoolean(BatteryCoreService.this, "showLockScreen");
        // A null intent, as on a sticky restart after the process was killed, skips all of the
        // lock screen work.
        if (showLockScreen && intent != null) {
            boolean hadPowerState = intent.getBooleanExtra("power_state", false);
            // Runs before either extra is checked, so the preference sync and its analytics happen
            // on every start with the setting on, even when neither extra is set.
            boolean hasChargeLock = syncChargeLockState();
            if (hadPowerState) {
                registerLockScreenReceiver();
                if (hasChargeLock) {
                    // lockScreenTask is scheduled only when syncChargeLockState returned true, and
                    // it runs on the handler 400 ms later.
                    handler.postDelayed(lockScreenTask, 400);
                }
            }
            // After a boot the receiver is registered only if the battery reports charging or full
            // at this moment.
            if (intent.getBooleanExtra("after_boot_finish", false) && isCharging()) {
                registerLockScreenReceiver();
                Log.e("BatteryCoreService", "after_boot_finish");
                if (hasChargeLock) {
                    handler.postDelayed(lockScreenTask, 400);
                }
            }
        }


        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * Created on the thread that constructs the service, which for a service is the main thread,
     * so callback messages and lockScreenTask run there.
     */
    Handler handler = new Handler(new BatteryCoreCallback(this));

    Runnable lockScreenTask = new ServiceTickRunnable(this);

    final void showBatteryNotification(float temperature, int level) {
        // The estimate is a number of hours for the given level.
        double estimate = powerEstimator.estimateScreenDrain(level);

        // After a recent cleanup the saved minutes are added as hours: 30 saved minutes adds 30 /
        // 60 = 0.5.
        if (SettingsPrefs.isRecentlyCleaned(getApplicationContext()))
            estimate += SettingsPrefs.getSavedMin(getApplicationContext()) / 60.0f;

        // Truncation splits the estimate into whole hours and minutes: 3.75 gives h = 3 and m =
        // (int) (0.75 * 60) = 45, and part minutes are dropped, never rounded up.
        int h = (int) estimate;
        int m = (int) ((estimate - h) * 60);
        String remainingTitle = getResources().getString(R.string.power_remaining);
        String hour = getResources().getString(R.string.hour);
        String minute = getResources().getString(R.string.minute);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_battery);
        views.setTextViewText(R.id.tv__notification_level, level + "%");
        views.setTextViewText(R.id.tv_remaining_time, remainingTitle + h + hour + m + minute);
        if (useTempFahrenheit) {
            views.setTextViewText(R.id.tv__notification_temperature, DensityUtils.celsiusToFahrenheit(temperature) + "\u00BAF");
        } else {
            views.setTextViewText(R.id.tv__notification_temperature, temperature + "\u2103");
        }


        // Request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent for both the status
        // and the alert notifications, each opening MainActivity.
        Intent resultIntent = new Intent(this, MainActivity.class);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        1,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        Notification notification;
        // Lollipop and later get the dedicated notification icon, and earlier releases the
        // launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notification = builder.setSmallIcon(R.mipmap.battery_notification_icon).setContent(views).
                    setContentIntent(resultPendingIntent).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_MIN).setOngoing(false).setAutoCancel(false).build();
        else {
            notification = builder.setSmallIcon(R.mipmap.ic_launcher).setContent(views).
                    setContentIntent(resultPendingIntent).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_MIN).setOngoing(false).setAutoCancel(false).build();
        }

        // The same ID on every call, so each update replaces the previous status notification
        // rather than adding another.
        notificationManager.notify(NOTIFY_ID, notification);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each cleanup is guarded because a field stays null when onCreate never reached it, and
        // the lock screen receiver exists only after onStartCommand registered it.
        if (batteryReceiver != null)
            unregisterReceiver(batteryReceiver);
        if (lockScreenReceiver != null)
            unregisterLockScreenReceiver();
        if (soundPool != null)
            soundPool.release();
        // Passing null removes every pending message and runnable, including a scheduled
        // lockScreenTask, so none of them runs after destroy.
        handler.removeCallbacksAndMessages(null);
        if (notificationHelper != null)
            NotificationHelper.reset();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context may be a service or a receiver, which
     * has no task of its own to start an activity in.
     */
    void startLockScreenActivity(Context context) {
        Intent intent = new Intent(context, LockScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Compares the current result of ensureChargeFolder with the stored preference and reports it
     * to analytics on the first run, then again only when it changes. On the first run the
     * first-upload flag is cleared, the result is stored, and an event is logged only if the
     * result is false. On later runs, a stored true against a current false stores false and logs
     * the event with true. The fresh result, not the stored one, is returned.
     */
    private boolean syncChargeLockState() {
        boolean sharedIsNeedChargeLock = SettingsPrefs.getSettingBoolean(BatteryCoreService.this, "isNeedChargeLock");
        boolean sharedIsFirstUploadChargeLock = SettingsPrefs.getSettingBoolean(BatteryCoreService.this, "isFirstUploadChargeLock");

        boolean isNeedChargeLock = ChargeFolderManager.getInstance().ensureChargeFolder(this);

        Log.i("ttt", "sharedIsNeedChargeLock=" + sharedIsNeedChargeLock);
        Log.i("ttt", "sharedIsFirstUploadChargeLock=" + sharedIsFirstUploadChargeLock);
        Log.i("ttt", "isNeedChargeLock=" + isNeedChargeLock);

        // Both checks use the flag value read before the write below, so exactly one of the two
        // blocks runs on each call.
        if (sharedIsFirstUploadChargeLock) {
            SettingsPrefs.putSettingBoolean(BatteryCoreService.this, "isFirstUploadChargeLock", false);
            SettingsPrefs.putSettingBoolean(BatteryCoreService.this, "isNeedChargeLock", isNeedChargeLock);
            if (!isNeedChargeLock) {
                //send value
                com.flurry.android.FlurryAgent.logEvent("IsOtherAppExist", true);
            }
        }

        if (!sharedIsFirstUploadChargeLock) {
            if (sharedIsNeedChargeLock != isNeedChargeLock) {
                //send value
                SettingsPrefs.putSettingBoolean(BatteryCoreService.this, "isNeedChargeLock", isNeedChargeLock);
                // The event value is true when the charge folder check returned false.
                com.flurry.android.FlurryAgent.logEvent("IsOtherAppExist", isNeedChargeLock == false);
            }
        }
        return isNeedChargeLock;
    }


    /**
     * Builds a high-priority alert for one of the three alert IDs, plays the matching sound when
     * audioNotify is set, and posts it under that same ID.
     */
    void showAlertNotification(int id) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Resources resources = getResources();
        RemoteViews views = null;
        switch (id) {
            case NOTIFY_ALERT_ID:
                // A loop count of 2 repeats the sound twice, so it plays three times; the full
                // charge sound below loops once and plays twice.
                if (audioNotify) soundPool.play(lowPowerSoundId, 0.6f, 0.6f, 0, 2, 1);
                views = new RemoteViews(getPackageName(), R.layout.notification_low_power_alter);
                views.setTextViewText(R.id.tv_notify_title, resources.getText(R.string.notify_current_level));
                views.setTextViewText(R.id.tv_notify_title_detail, resources.getText(R.string.notify_lower_20));
                views.setImageViewResource(R.id.iv_notify_icon, R.drawable.notify_low_power_save);
                break;
            case NOTIFY_TEMP_ALERT_ID:
                // The temperature alert reuses the low power sound and layout, with its own texts
                // and icon.
                if (audioNotify) soundPool.play(lowPowerSoundId, 0.6f, 0.6f, 0, 2, 1);
                views = new RemoteViews(getPackageName(), R.layout.notification_low_power_alter);
                views.setTextViewText(R.id.tv_notify_title, resources.getText(R.string.notify_current_temp));
                views.setTextViewText(R.id.tv_notify_title_detail, resources.getText(R.string.notify_higher_42));
                views.setImageViewResource(R.id.iv_notify_icon, R.drawable.notify_high_temp_save);
                break;
            case NOTIFY_FULL_CHARGE_ALERT_ID:
                if (audioNotify) soundPool.play(chargeFullSoundId, 0.6f, 0.6f, 0, 1, 1);
                views = new RemoteViews(getPackageName(), R.layout.notifycation_charg_full_alter);
                break;
            default:
                break;
        }
        // Pending intent with the same request code and flags as the status notification, so both
        // open MainActivity through one shared intent.
        Intent resultIntent = new Intent(this, MainActivity.class);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        1,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notification = builder.setSmallIcon(R.mipmap.battery_notification_icon).setContent(views).
                    setContentIntent(resultPendingIntent).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_HIGH).setOngoing(false).setAutoCancel(false).setAutoCancel(true).build();
        else {
            notification = builder.setSmallIcon(R.mipmap.ic_launcher).setContent(views).
                    setContentIntent(resultPendingIntent).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_HIGH).setOngoing(false).setAutoCancel(false).setAutoCancel(true).build();

        }
        // Posted under its own alert ID, so it replaces only an earlier alert of the same kind and
        // leaves the status notification alone.
        notificationManager.notify(id, notification);

    }
}
