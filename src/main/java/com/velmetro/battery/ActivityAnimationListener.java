/*
 * Lets one listener type answer both view Animation and Animator callbacks, holding the activity
 * whose views and steps its subclasses drive when an animation ends.
 */
package com.velmetro.battery;

import android.animation.AnimatorListenerAdapter;
import android.view.animation.Animation;

/**
 * Base of ShortCutSaverActivity's animation listeners. It serves both view Animations and
 * Animators, and every callback is empty until a subclass overrides it.
 */
abstract class ActivityAnimationListener extends AnimatorListenerAdapter implements
        Animation.AnimationListener {
    /**
     * Shared with subclasses so their callbacks can start the activity's next animation step.
     */
    final ShortCutSaverActivity activity;

    ActivityAnimationListener(ShortCutSaverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
