/*
 * Animator update listener that copies each animated integer into the ripple view's innerRadius,
 * sets innerAlpha from view.interpolate with the animated fraction and endpoints 150 and 0, then
 * asks the view to redraw.
 */
package com.velmetro.battery.view;

import android.animation.ValueAnimator;

class CircleRippleColorListener implements ValueAnimator.AnimatorUpdateListener {
    final CircleRippleView view;

    CircleRippleColorListener(CircleRippleView view){
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.innerRadius = (Integer) animation.getAnimatedValue();
        float fraction = animation.getAnimatedFraction();
        view.innerAlpha = view.interpolate(fraction, 150, 0);
        view.postInvalidate();
    }
}
