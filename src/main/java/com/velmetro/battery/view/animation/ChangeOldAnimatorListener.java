/*
 * Callback for the old view's side of a change animation. It mirrors ChangeNewAnimatorListener,
 * but it resets the view passed to the callback and reports the old holder. After it finishes, the
 * holder is dropped from changeAnimations and the animator checks whether everything is done.
 */
package com.velmetro.battery.view.animation;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

/**
 * Ends the slide and fade-out of a change's old view: resets the view to its rest state and
 * reports the old holder finished.
 */
class ChangeOldAnimatorListener implements ViewPropertyAnimatorListener {

    final RecyclerItemAnimator animator;
    final ChangeInfo changeInfo;
    final ViewPropertyAnimatorCompat oldViewAnim;

    ChangeOldAnimatorListener(RecyclerItemAnimator animator, ChangeInfo changeInfo,
                              ViewPropertyAnimatorCompat oldViewAnim) {
        this.animator = animator;
        this.changeInfo = changeInfo;
        this.oldViewAnim = oldViewAnim;
    }

    @Override
    public void onAnimationStart(View view) {
        // true marks the old holder, matching ChangeNewAnimatorListener's false for the new one.
        animator.dispatchChangeStarting(changeInfo.oldHolder, true);
    }

    @Override
    public void onAnimationEnd(View view) {
        oldViewAnim.setListener(null);
        // The old view ends faded and translated, so restoring alpha and translation lets the
        // holder be reused in its rest state.
        ViewCompat.setAlpha(view, 1.0F);
        ViewCompat.setTranslationX(view, 0.0F);
        ViewCompat.setTranslationY(view, 0.0F);
        animator.dispatchChangeFinished(changeInfo.oldHolder, true);
        animator.changeAnimations.remove(changeInfo.oldHolder);
        animator.dispatchFinishedWhenDone();
    }

    @Override
    public void onAnimationCancel(View view) {
    }
}
