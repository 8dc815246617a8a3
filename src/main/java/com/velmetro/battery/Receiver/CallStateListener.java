/*
 * Turns telephony call-state changes into the receiver's inCall flag, which the lock screen
 * handler reads before opening the lock screen: ringing and off-hook set it, idle clears it.
 */
package com.velmetro.battery.Receiver;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

class CallStateListener extends PhoneStateListener {
    final LockScreenReceiver receiver;

    CallStateListener(LockScreenReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Any other state value leaves the flag as it was.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.e("phone_state_listen", Thread.currentThread().getName());
                receiver.inCall = false;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.e("phone_state_listen", "CALL_STATE_OFFHOOK");
                receiver.inCall = true;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.e("phone_state_listen", "CALL_STATE_RINGING");
                receiver.inCall = true;
                break;
        }
    }
}
