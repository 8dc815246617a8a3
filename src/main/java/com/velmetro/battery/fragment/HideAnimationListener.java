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
     * Fires when show()'s reveal ends and hides the panel it now covers; revealLayout must not have
     * been cleared by release() by then.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        controller.revealLayout.setVisibility(View.INVISIBLE);
    }
}
