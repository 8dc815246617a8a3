/*
 * A handler, bound to the looper of the thread that built the controller, that advances the
 * trickle countdown and closes expired tips. It writes straight into ChargeController's
 * package-private fields.
 */
package com.velmetro.battery.fragment;

import android.os.Handler;
import android.os.Message;

/*package*/ class ChargeHandler extends Handler {
    final ChargeController controller;
    ChargeHandler(final ChargeController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // trickle charge countdown, one tick per minute
            case ChargeController.MSG_COUNTDOWN:
                // Each tick draws before it decrements: countdown 10 shows 10 min and 0 %, 9 shows
                // 10 %, and the tick showing 0 fills the bar and schedules nothing more.
                controller.progressTrickleBar.setProgress((10 - controller.countdown) * 10);
                controller.hourText.setText("0");
                controller.minuteText.setText(controller.countdown + "");
                if (controller.countdown > 0) {
                    controller.handler.sendEmptyMessageDelayed(ChargeController.MSG_COUNTDOWN, 60000);
                    controller.countdown--;
                }
                break;

            // dismiss the tip popup
            case ChargeController.MSG_DISMISS_TIP:
                if (controller.tipWindow != null && controller.tipWindow.isShowing()) {
                    controller.tipWindow.dismiss();
                }
                break;
        }
    }
}
