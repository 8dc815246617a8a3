/*
 * Handles the delayed message posted by the lock screen receiver: unless a call is ringing or
 * active, it opens the lock screen with the application context.
 */
package com.velmetro.battery.Receiver;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class LockScreenHandlerCallback implements Handler.Callback {
    final LockScreenReceiver receiver;

    LockScreenHandlerCallback(LockScreenReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.i("qqq", "handleMessage2");
        if (!receiver.inCall) {
            receiver.startLockScreen(receiver.context.getApplicationContext());
        }
        return false;
    }
}
