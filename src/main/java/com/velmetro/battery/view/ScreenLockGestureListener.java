/*
 * Drives the lock layout's horizontal swipe from touch gestures. onDown stops any running scroller
 * motion and clears the snapping and flung flags. onScroll moves the layout through scrollToX.
 * onFling either scrolls the layout the rest of the way off screen and sets unlockRequested, or
 * calls snapBack. Each handler returns true, so the detector keeps delivering the gesture.
 */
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
    public boolean onDown(MotionEvent e) {
        Log.i("ScreenLockLayout", "onDown: ");
        layout.snapping = false;
        layout.flung = false;
        layout.scroller.forceFinished(true);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        Log.i("ScreenLockLayout", "onFling: ");
        layout.flung = true;

        // distance left until the view is scrolled fully off screen
        int remainingWidth = layout.getWidth() - Math.abs(layout.getScrollX());


        // Only a rightward fling faster than 2700 pixels per second unlocks; slower or leftward
        // flings snap back.
        if (velocityX > 2700) {
            layout.snapping = true;
            layout.unlockRequested = true;
            Log.e("onfling", " speed: " + velocityX);
            // Scrolls by -remainingWidth over 300 ms. With width 1080 and scrollX -200, it moves
            // -880 more and ends at -1080.
            layout.scroller.startScroll(layout.getScrollX(), layout.getScrollY(), -remainingWidth,
                    0, 300);
            layout.invalidate();
        } else {
            layout.snapBack();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {

        layout.flung = false;
        Log.e("onscroll", " distance: " + distanceX);

        // The first scroll event ignores distanceX and passes a fixed -23 to scrollToX.
        if(layout.firstScroll){
            layout.scrollToX(-23, 0);
            layout.firstScroll = false;
        } else {

        // A step whose scrollX + distanceX reaches 0 or more is skipped; for example, scrollX -10
        // with distanceX 15 gives 5, so nothing moves.
        if ((layout.getScrollX() + distanceX) >= 0) {
            Log.i("onscroll", "getScrollX()+distanceX >= 0 ");
        } else {
            layout.scrollToX((int) distanceX, 0);
        }
        }
        return true;
    }
}
