package com.velmetro.battery;

import com.velmetro.battery.data.AppPowerCalculator;

/**
 * Loads the app power list into activity.runningApps, then sends message 0 so the handler carries
 * on from there.
 */
class ShortCutAppLoadTask implements Runnable {
    final ShortCutSaverActivity activity;

    ShortCutAppLoadTask(ShortCutSaverActivity shortCutSaverActivity) {
        activity = shortCutSaverActivity;
    }


    @Override
    public void run() {
        activity.runningApps = AppPowerCalculator.getAppPowerList(activity.getApplicationContext());
        activity.handler.sendEmptyMessage(0);
    }
}
