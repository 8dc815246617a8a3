/*
 * Posted by ResultAnimationListener 2200 ms after the result animation; it hides batteryView and
 * starts fadeOut on noticeView, whose end SlideOutAnimationListener handles.
 */
package com.velmetro.battery;

import android.view.View;

class HideTitleRunnable implements Runnable {
    final ResultAnimationListener owner;

    HideTitleRunnable(ResultAnimationListener resultAnimationListener) {
        owner = resultAnimationListener;
    }

    @Override
    public void run() {
        owner.activity.batteryView.setVisibility(View.GONE);
        owner.activity.noticeView.startAnimation(owner.activity.fadeOut);
    }
}
