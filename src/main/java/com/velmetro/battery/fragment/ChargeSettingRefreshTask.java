/*
 * Posted by refreshSettingDelayed; toggles the controller's settingView, or does nothing once
 * release() has cleared it.
 */
package com.velmetro.battery.fragment;

/*package*/ class ChargeSettingRefreshTask implements Runnable {
    final ChargeController controller;

    ChargeSettingRefreshTask(final ChargeController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.settingView != null) {
            controller.settingView.toggle();
        }
    }
}
