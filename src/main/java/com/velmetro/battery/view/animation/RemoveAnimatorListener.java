/*
 * Callback for one removed item's fade-out. It reports the start when the animation begins. At the
 * end it clears itself, restores the alpha, reports the holder finished, drops it from
 * removeAnimations and lets the animator check whether all animations are done.
 */
package com.velmetro.battery.view.animation;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Ends the fade-out of a removed item: restores its alpha for reuse and reports it finished.
 */
class RemoveAnimatorListener implements ViewPropertyAnimatorListener {

    final RecyclerItemAnimator animator;
    final RecyclerView.ViewHolder holder;
    final ViewPropertyAnimatorCompat animation;

    RemoveAnimatorListener(RecyclerItemAnimator animator, RecyclerView.ViewHolder holder,
                           ViewPropertyAnimatorCompat animation) {
        this.animator = animator;
        this.holder = holder;
        this.animation = animation;
    }

    @Override
    public void onAnimationStart(View view) {
        animator.dispatchRemoveStarting(holder);
    }

    @Override
    public void onAnimationEnd(View view) {
        animation.setListener(null);
        // The fade leaves alpha at 0, and a recycled view left that way would show up invisible.
        ViewCompat.setAlpha(view, 1.0F);
        animator.dispatchRemoveFinished(holder);
        animator.removeAnimations.remove(holder);
        animator.dispatchFinishedWhenDone();
    }

    @Override
    public void onAnimationCancel(View view) {
    }
}
