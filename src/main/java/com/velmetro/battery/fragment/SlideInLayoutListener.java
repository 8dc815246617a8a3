/*
 * Plays a one-time flip-in on a newly added custom mode row when it is first laid out. Half the
 * row's width is passed to FlipAnimation, so a 360 px row gives 180.
 */
package com.velmetro.battery.fragment;

import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.velmetro.battery.animation.FlipAnimation;

/*package*/ class SlideInLayoutListener implements View.OnLayoutChangeListener {
    final ModeFragment fragment;

    SlideInLayoutListener(ModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final FlipAnimation animation = new FlipAnimation(-60.0f, 0.0f,
                (right - left) * 0.5f, 0.0f, 10.0f, false);
        animation.setDuration(450);
        animation.setInterpolator(new AccelerateInterpolator());
        v.startAnimation(animation);
        // Removing itself keeps later layout changes of the same row from replaying the flip.
        v.removeOnLayoutChangeListener(this);
    }
}
