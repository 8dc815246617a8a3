package com.velmetro.battery;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

/**
 * Copies each animated value into saverLayout's width and reapplies the params so the layout
 * resizes every frame.
 */
class WidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ShortCutSaverActivity activity;

    WidthUpdateListener(ShortCutSaverActivity shortCutSaverActivity) {
        activity = shortCutSaverActivity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity
                .saverLayout.getLayoutParams();
        // The animator must produce Integer values; any other boxed type fails this cast with
        // ClassCastException.
        layoutParams.width = (int) animation.getAnimatedValue();
        activity.saverLayout.setLayoutParams(layoutParams);
    }
}
