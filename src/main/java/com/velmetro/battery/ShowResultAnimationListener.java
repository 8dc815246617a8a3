package com.velmetro.battery;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the entry animation ends, shows the battery view and the notice view (only on the right
 * side), then starts the rotation and battery animations.
 */
class ShowResultAnimationListener extends ActivityAnimationListener {
    final ShortCutSaverActivity activity;


    ShowResultAnimationListener(final ShortCutSaverActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.batteryView.setVisibility(View.VISIBLE);
        if (activity.onRightSide) {
            activity.noticeView.setVisibility(View.VISIBLE);
        }
        activity.rotateView.startAnimation(activity.rotateAnim);
        activity.batteryAnimation.start();
    }
}
