/*
 * Callback for one added item's animation that keeps RecyclerItemAnimator's bookkeeping in step.
 * It reports the start when the animation begins. At the end it reports the holder finished, drops
 * it from addAnimations and lets the animator check whether everything is done.
 */
package com.velmetro.battery.view.animation;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Ends the fade-in of an added item and reports it finished. A cancelled fade leaves the item
 * fully shown.
 */
class AddAnimatorListener implements ViewPropertyAnimatorListener {

    final RecyclerItemAnimator animator;
    final RecyclerView.ViewHolder holder;
    final ViewPropertyAnimatorCompat animation;

    AddAnimatorListener(RecyclerItemAnimator animator, RecyclerView.ViewHolder holder,
                        ViewPropertyAnimatorCompat animation) {
        this.animator = animator;
        this.holder = holder;
        this.animation = animation;
    }

    @Override
    public void onAnimationStart(View view) {
        animator.dispatchAddStarting(holder);
    }

    @Override
    public void onAnimationCancel(View view) {
        // Only the alpha is settled here; the bookkeeping is left to onAnimationEnd, which the
        // animation framework also calls after a cancel.
        ViewCompat.setAlpha(view, 1.0F);
    }

    @Override
    public void onAnimationEnd(View view) {
        // Clearing the listener first stops this callback from firing again when the view's
        // animator is reused for another animation.
        animation.setListener(null);
        animator.dispatchAddFinished(holder);
        animator.addAnimations.remove(holder);
        animator.dispatchFinishedWhenDone();
    }
}
