package com.velmetro.battery;

import com.velmetro.battery.appinfo.AppInfo;
import com.velmetro.battery.data.AppPowerCalculator;

import java.util.List;

class LoadAppsTask implements Runnable {
    final ShortCutSaverActivity_Alter alterActivity;

    LoadAppsTask(ShortCutSaverActivity_Alter alterActivity) {
        this.alterActivity = alterActivity;
    }


    @Override
    public void run() {
        List<AppInfo> appPowerList = AppPowerCalculator.getAppPowerList(alterActivity.getApplicationContext());
        alterActivity.pendingApps = appPowerList;
        alterActivity.handler.sendEmptyMessage(0);
    }
}
