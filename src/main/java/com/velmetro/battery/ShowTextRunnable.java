/*
 * Posted 800 ms after the result animation. It hides the rotating view, fades the battery view to
 * transparent over 300 ms, then fades in the notice.
 */
package com.velmetro.battery;

import android.view.View;

class ShowTextRunnable implements Runnable {
    final ResultAnimationListener owner;

    ShowTextRunnable(ResultAnimationListener resultAnimationListener) {
        owner = resultAnimationListener;
    }

    @Override
    public void run() {
        owner.activity.rotateView.setVisibility(View.GONE);
        owner.activity.batteryView.animate().alpha(0).setDuration(300).start();
        owner.activity.noticeView.setVisibility(View.VISIBLE);
        // With no statusText, the notice keeps whatever text it already had.
        if (owner.activity.statusText != null) {
            owner.activity.noticeView.setText(owner.activity.statusText);
        }
        owner.activity.noticeView.startAnimation(owner.activity.fadeIn);
    }
}
