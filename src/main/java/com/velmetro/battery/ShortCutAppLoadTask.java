package com.velmetro.battery;

import com.velmetro.battery.data.AppPowerCalculator;

/**
 * Loads the app power list into activity.shortcuts, then sends message 0 so the handler carries on
 * from there.
 */
class ShortCutAppLoadTask implements Runnable {
    final ShortCutSaverActivity activity;

    ShortCutAppLoadTask(ShortCutSaverActivity shortCutSaverActivity) {
        activity = shortCutSaverActivity;
    }


    @Override
    public void run() {
        activity.shortcuts = AppPowerCalculator.getAppPowerList(activity.getApplicationContext());
        activity.handler.sendEmptyMessage(0);
    }
}
