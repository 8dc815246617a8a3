/*
 * Runs off the main thread (ShortCutSaverActivity_Alter passes it to the background executor),
 * fills pendingApps, then sends message 0 so CleanHandler carries on with the animation on the
 * handler's thread.
 */
package com.velmetro.battery;

import com.velmetro.battery.data.AppPowerCalculator;

class LoadAppsTask implements Runnable {
    final ShortCutSaverActivity_Alter alterActivity;

    LoadAppsTask(ShortCutSaverActivity_Alter alterActivity) {
        this.alterActivity = alterActivity;
    }


    @Override
    public void run() {
        alterActivity.pendingApps = AppPowerCalculator.getAppPowerList(alterActivity.getApplicationContext());
        alterActivity.handler.sendEmptyMessage(0);
    }
}
