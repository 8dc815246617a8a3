/*
 * Animator update listener that copies each animated integer into the ripple view's outerRadius,
 * sets outerAlpha from view.interpolate with the animated fraction and endpoints 150 and 0, then
 * asks the view to redraw.
 */
package com.velmetro.battery.view;

import android.animation.ValueAnimator;

class CircleRippleRadiusListener implements ValueAnimator.AnimatorUpdateListener {
    final CircleRippleView view;

    CircleRippleRadiusListener(CircleRippleView view){
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        view.outerRadius = (Integer) animator.getAnimatedValue();
        float fraction = animator.getAnimatedFraction();
        view.outerAlpha = view.interpolate(fraction, 150, 0);
        view.postInvalidate();
    }
}
