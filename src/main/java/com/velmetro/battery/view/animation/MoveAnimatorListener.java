/*
 * Callback for one moved item's slide. It reports the start when the animation begins. At the end
 * it clears itself, reports the holder finished, drops it from moveAnimations and lets the
 * animator check whether all animations are done.
 */
package com.velmetro.battery.view.animation;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Ends the slide of a moved item and reports it finished. A cancelled slide puts the view back at
 * its laid-out place on the axes that moved.
 */
class MoveAnimatorListener implements ViewPropertyAnimatorListener {

    final RecyclerItemAnimator animator;
    final RecyclerView.ViewHolder holder;
    /**
     * Distances the item travelled; a zero on an axis means that axis was never translated, so a
     * cancel leaves it alone.
     */
    final int deltaX;
    final int deltaY;
    final ViewPropertyAnimatorCompat animation;

    MoveAnimatorListener(RecyclerItemAnimator animator, RecyclerView.ViewHolder holder, int deltaX,
                         int deltaY, ViewPropertyAnimatorCompat animation) {
        this.animator = animator;
        this.holder = holder;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.animation = animation;
    }

    @Override
    public void onAnimationStart(View view) {
        animator.dispatchMoveStarting(holder);
    }

    @Override
    public void onAnimationCancel(View view) {
        if (deltaX != 0) {
            ViewCompat.setTranslationX(view, 0.0F);
        }
        if (deltaY != 0) {
            ViewCompat.setTranslationY(view, 0.0F);
        }
    }

    @Override
    public void onAnimationEnd(View view) {
        // Clearing the listener before the bookkeeping stops a later animation on the same view
        // from calling back into this move.
        animation.setListener(null);
        animator.dispatchMoveFinished(holder);
        // This removal has to come before dispatchFinishedWhenDone, or the move would still count
        // as running.
        animator.moveAnimations.remove(holder);
        animator.dispatchFinishedWhenDone();
    }
}
