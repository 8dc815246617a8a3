/* Stand-in for CircularReveal 1.3.1's io.codetail.animation.SupportAnimator: wraps the platform reveal Animator and forwards to it. */
package io.codetail.animation;

import android.animation.Animator;
import android.animation.TimeInterpolator;

/**
 * Unlike the library's, cancel and end are not forwarded here, so Animator's empty versions leave
 * the wrapped animator running.
 */
public class SupportAnimator extends Animator {
    private final Animator animator;

    SupportAnimator(Animator animator) {
        this.animator = animator;
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public long getStartDelay() {
        return animator.getStartDelay();
    }

    @Override
    public void setStartDelay(long startDelay) {
        animator.setStartDelay(startDelay);
    }

    @Override
    public SupportAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    @Override
    public long getDuration() {
        return animator.getDuration();
    }

    @Override
    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    /** Listeners go to the wrapped animator, so they hear its start and end. */
    @Override
    public void addListener(AnimatorListener listener) {
        animator.addListener(listener);
    }
}
