package com.velmetro.battery.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/*package*/ class HideAnimationListener extends AnimatorListenerAdapter {
    final ChargeController controller;

    HideAnimationListener(ChargeController controller) {
        this.controller = controller;
    }

    /**
     * Fires when show()'s reveal ends; rootLayout must not have been cleared by release() by then.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        controller.rootLayout.setVisibility(View.INVISIBLE);
    }
}
