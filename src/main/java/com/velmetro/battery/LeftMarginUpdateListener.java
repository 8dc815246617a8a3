package com.velmetro.battery;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

/**
 * Copies each animated value into iconView's left margin and reapplies the params so the layout
 * moves each frame.
 */
class LeftMarginUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ShortCutSaverActivity activity;

    LeftMarginUpdateListener(ShortCutSaverActivity shortCutSaverActivity) {
        activity = shortCutSaverActivity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity
                .iconView.getLayoutParams();
        // The cast needs an animator that yields Integer values; a Float value would throw
        // ClassCastException.
        layoutParams.leftMargin = (int) animation.getAnimatedValue();
        activity.iconView.setLayoutParams(layoutParams);
    }
}
