package com.velmetro.battery;

import android.animation.Animator;

/**
 * Finishes the given ShortCutSaverActivity when the Animator it is attached to reaches its end.
 */
class FinishOnAnimationEndListener extends ActivityAnimationListener {
    final ShortCutSaverActivity activity;

    FinishOnAnimationEndListener(ShortCutSaverActivity shortCutSaverActivity) {
        super(shortCutSaverActivity);
        activity = shortCutSaverActivity;

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.finish();
    }
}
