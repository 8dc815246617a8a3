/*
 * Closes the ShortCutSaverActivity it was made for once the Animator it listens to ends.
 */
package com.velmetro.battery;

import android.animation.Animator;

class FinishAnimationListener extends ActivityAnimationListener {
    final ShortCutSaverActivity activity;

    FinishAnimationListener(ShortCutSaverActivity shortCutSaverActivity) {
        super(shortCutSaverActivity);
        activity = shortCutSaverActivity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.finish();
    }
}
