/*
 * When the result animation ends, schedules the next steps on the activity's views: text appears
 * after 800 ms and is hidden after 2200 ms.
 */
package com.velmetro.battery;

import android.view.animation.Animation;

class ResultAnimationListener extends ActivityAnimationListener {

    final ShortCutSaverActivity activity;

    ResultAnimationListener(final ShortCutSaverActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.batteryView.postDelayed(new ShowTextRunnable(this), 800);

        activity.noticeView.postDelayed(new HideTitleRunnable(this), 2200);
        // Set now, before HideTitleRunnable starts fadeOut, so the slide-out step runs when the
        // fade ends.
        activity.fadeOut.setAnimationListener(new SlideOutAnimationListener(this));
    }
}
