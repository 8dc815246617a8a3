/*
 * Sends message 1 to the service's handler, the code BatteryCoreCallback handles by opening the
 * lock screen.
 */
package com.velmetro.battery;

import android.os.Message;

class ServiceTickRunnable implements Runnable {
    final BatteryCoreService service;

    ServiceTickRunnable(BatteryCoreService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Message msg = Message.obtain();
        msg.what = 1;
        service.handler.sendMessage(msg);
    }
}
