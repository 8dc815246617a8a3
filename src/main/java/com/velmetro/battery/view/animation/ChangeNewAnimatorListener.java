/*
 * Callback for the new view's side of a change animation. It reports the new holder as starting.
 * At the end it clears itself, restores the view, reports the holder finished, drops it from
 * changeAnimations and lets the animator check whether all animations are done.
 */
package com.velmetro.battery.view.animation;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

/**
 * Ends the slide and fade-in of a change's new view: resets the view to its rest state and
 * reports the new holder finished.
 */
class ChangeNewAnimatorListener implements ViewPropertyAnimatorListener {

    final RecyclerItemAnimator animator;
    final ChangeInfo changeInfo;
    final ViewPropertyAnimatorCompat newViewAnimation;
    final View newView;

    ChangeNewAnimatorListener(RecyclerItemAnimator animator, ChangeInfo changeInfo,
                              ViewPropertyAnimatorCompat newViewAnimation, View newView) {
        this.animator = animator;
        this.changeInfo = changeInfo;
        this.newViewAnimation = newViewAnimation;
        this.newView = newView;
    }

    @Override
    public void onAnimationStart(View view) {
        // false marks the new holder; ChangeOldAnimatorListener passes true for the old one.
        animator.dispatchChangeStarting(changeInfo.newHolder, false);
    }

    @Override
    public void onAnimationEnd(View view) {
        newViewAnimation.setListener(null);
        ViewCompat.setAlpha(newView, 1.0F);
        ViewCompat.setTranslationX(newView, 0.0F);
        ViewCompat.setTranslationY(newView, 0.0F);
        animator.dispatchChangeFinished(changeInfo.newHolder, false);
        animator.changeAnimations.remove(changeInfo.newHolder);
        // This runs after the remove; otherwise the animator would still count this holder as
        // running and might not report completion.
        animator.dispatchFinishedWhenDone();
    }

    @Override
    public void onAnimationCancel(View view) {
    }
}
