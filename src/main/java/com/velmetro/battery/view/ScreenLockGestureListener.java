package com.velmetro.battery.view;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class ScreenLockGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ScreenLockLayout layout;

    ScreenLockGestureListener(ScreenLockLayout screenLockLayout){
        super();
        this.layout = screenLockLayout;
    }

    @Override
    public boolean onDown(MotionEvent e1) {
        Log.i("ScreenLockLayout", "onDown: ");
        // A new touch stops any snap or unlock scroll in progress, so the finger takes over at the
        // current offset.
        layout.snapping = false;
        layout.gestureActive = false;
        layout.scroller.forceFinished(true);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float speed,
                           float speediness) {
        Log.i("ScreenLockLayout", "onFling: ");
        layout.gestureActive = true;

        // distance left until the view is scrolled fully off screen
        int width = layout.getWidth() - Math.abs(layout.getScrollX());


        // Only a fling along X faster than 2700 pixels per second unlocks. Anything slower snaps
        // back.
        if (speed > 2700) {
            layout.snapping = true;
            layout.unlockRequested = true;
            Log.e("onfling", " speed: " + speed);
            // Scrolls by -width over 300 ms. With width 1080 and scrollX -200, it moves -880 more
            // and ends at -1080.
            layout.scroller.startScroll(layout.getScrollX(), layout.getScrollY(), -width,
                    0, 300);
            layout.invalidate();
        } else {
            layout.snapBack();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distance, float yDistance) {

        layout.gestureActive = false;
        Log.e("onscroll", " distance: " + distance);

        if(layout.enabled){
            layout.scrollToX(-23, 0);
            layout.enabled = false;
        } else {

        // Movement that would push scrollX above zero is ignored, so the layout only slides one
        // way.
        if ((layout.getScrollX() + distance) >= 0) {
            Log.i("onscroll", "getScrollX()+distanceX >= 0 ");
        } else {
            layout.scrollToX((int) distance, 0);
        }
        }
        return true;
    }
}
