/*
 * Calls updateSavedStatus on the activity for each message it receives, whatever the message code.
 */
package com.velmetro.battery;

import android.os.Handler;
import android.os.Message;

class ShortCutSaverHandler extends Handler {
    final ShortCutSaverActivity activity;

    ShortCutSaverHandler(ShortCutSaverActivity shortCutSaverActivity) {
        super();
        activity = shortCutSaverActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.updateSavedStatus();
    }
}
