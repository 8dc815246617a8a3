/*
 * Toggles the owner's settingView when run; SettingFragment posts it after SettingActivity
 * returns.
 */
package com.velmetro.battery.fragment;

/*package*/ class SettingRefreshTask implements Runnable {
    final SettingFragment owner;

    SettingRefreshTask(final SettingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.settingView.toggle();
    }
}
