/*
 * Runs when noticeView's fadeOut ends. On the right side it hides the notice and collapses the
 * text; otherwise it animates down to icon width.
 */
package com.velmetro.battery;

import android.view.View;
import android.view.animation.Animation;

class SlideOutAnimationListener extends ActivityAnimationListener {
    final ResultAnimationListener owner;

    SlideOutAnimationListener(ResultAnimationListener resultAnimationListener) {
        super(resultAnimationListener.activity);
        owner = resultAnimationListener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (owner.activity.onRightSide) {
            owner.activity.noticeView.setVisibility(View.GONE);
            owner.activity.animateTextCollapse();
        } else {
            owner.activity.animateToIconWidth();
        }
    }
}
