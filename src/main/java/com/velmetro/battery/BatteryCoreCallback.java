/*
 * Runs the service's two timed jobs on its handler: message 1 opens the lock screen and message 2
 * is the reminder check. The check reads the last check, clean and push times from SettingsPrefs.
 * It shows at most one notification through the service's notificationHelper and then records the
 * push time.
 */
package com.velmetro.battery;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velmetro.battery.data.prefs.SettingsPrefs;

import java.util.Random;

/**
 * Message 1 opens the charging lock screen. Message 2 is a check, repeated every 5 minutes, that pushes at
 * most one reminder per 22 hours.
 */
class BatteryCoreCallback implements Handler.Callback {
    /**
     * Gives access to the service's context, notificationHelper and handler; message 2 re-posts
     * itself through that handler.
     */
    final BatteryCoreService service;

    BatteryCoreCallback(BatteryCoreService service) {
        super();
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // open the lock screen
                Log.i("msg.what", "handleMessage_1");
                service.startLockScreenActivity(service.getApplicationContext());
                break;
            case 2:
                Log.i("msg.what", "handleMessage_2");
                long checkTime = SettingsPrefs.getCheckTime(service.getApplicationContext
                        ());
                long cleanTime = SettingsPrefs.getCleanTime(service.getApplicationContext
                        ());
                long notificationPushTime = SettingsPrefs.getPushNotificationTime
                        (service.getApplicationContext());
                // 22 * 60 * 60 * 1000 is 79,200,000 ms, which fits in an int.
                if (System.currentTimeMillis() - notificationPushTime > 22 * 60 * 60 * 1000) {

                    // nextInt(100) gives 0 to 99, so values 51 to 99 pick option 1 (49 in 100) and
                    // 0 to 50 pick option 0 (51 in 100).
                    int option = new Random().nextInt(100) > 50 ? 1 : 0;
                    Log.e("option", "" + option);
                    switch (option) {
                        case 0:
                            // Each option tries its preferred notification first and falls back to
                            // the other if its own 3-hour (10,800,000 ms) gap has not passed. If
                            // neither has passed, nothing is recorded and the next tick tries
                            // again.
                            if (System.currentTimeMillis() - checkTime > 3 * 60 * 60 * 1000) {
                                Log.e("option", 0 + "battery check");
                                service.notificationHelper.showActivateNotification();
                                SettingsPrefs
                                        .recordPushNotificationTime(service.getApplicationContext
                                                ());
                            } else if (System.currentTimeMillis() - cleanTime > 3 * 60 * 60 *
                                    1000) {
                                service.notificationHelper.showCleanNotification();
                                SettingsPrefs
                                        .recordPushNotificationTime(service.getApplicationContext
                                                ());
                            }
                            break;
                        case 1:
                            if (System.currentTimeMillis() - cleanTime > 3 * 60 * 60 * 1000) {
                                Log.e("option", 1 + "battery clean");
                                service.notificationHelper.showCleanNotification();
                                SettingsPrefs
                                        .recordPushNotificationTime(service.getApplicationContext
                                                ());
                            } else if (System.currentTimeMillis() - checkTime > 3 * 60 * 60 *
                                    1000) {
                                service.notificationHelper.showActivateNotification();
                                SettingsPrefs
                                        .recordPushNotificationTime(service.getApplicationContext
                                                ());
                            }
                            break;
                    }

                }
                // Re-posted every 300,000 ms whatever branch ran, so the check keeps repeating.
                service.handler.sendEmptyMessageDelayed(2, 5 * 60 * 1000);
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
