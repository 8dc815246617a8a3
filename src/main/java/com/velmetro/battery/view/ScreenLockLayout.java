/*
 * A full-screen frame that lets the user drag its content sideways to unlock. It takes over
 * horizontal drags from its children and feeds touches to a gesture detector built on
 * ScreenLockGestureListener. On release without a fling it snaps the content back or slides it off
 * with a Scroller. computeScroll applies the scroller's positions each frame and finishes the
 * hosting activity once a slide-off is done; snapping, flung and unlockRequested carry the state
 * between these steps.
 */
package com.velmetro.battery.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.velmetro.battery.LockScreenActivity;

public class ScreenLockLayout extends FrameLayout {
	Scroller scroller;
    private GestureDetectorCompat gestureDetector;
	private Context context;
	boolean snapping;
	boolean unlockRequested;

    boolean firstScroll = true;
	boolean flung;

    private float downX;
    private float downY;

	public ScreenLockLayout(Context context) {
		super(context);
        init(context);
	}

	public ScreenLockLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}

	public ScreenLockLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetectorCompat(context, new ScreenLockGestureListener(this));
        this.context = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch resets the gesture flags and stops any snap in progress, so the
                // content stays where the finger caught it.
                snapping = false;
                flung = false;
                scroller.forceFinished(true);
                downX = ev.getX();
                downY = ev.getY();
                Log.d("ScreenLockLayout", "onInterceptTouchEvent_ondown ");
                break;
            case MotionEvent.ACTION_UP:
                Log.d("ScreenLockLayout", "onInterceptTouchEvent_onup ");
                break;
            case MotionEvent.ACTION_MOVE:
                float  moveX = ev.getX() ;
                float moveY = ev.getY();
                float detalX = (downX) - moveX;
                float detalY = (downY) - moveY;
                // The layout takes the gesture only for a mostly horizontal drag more than 20 px
                // to the right, e.g. down at x 100 and now at x 130 gives detalX -30; leftward or
                // vertical moves stay with the children.
                if (Math.abs(detalX) > Math.abs(detalY)) {
                    if (detalX < -20) {
                        Log.d("ScreenLockLayout", "x move > Y");
                        return true;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event goes to the gesture detector first; returning true keeps the rest of the
        // gesture coming to this view.
        gestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("on touch ", "on down");
                break;
            case MotionEvent.ACTION_UP:
                Log.e("on touch", "on up");
                // When flung was not set during this gesture, the release snaps the
                // content back or away.
                if(!flung){
                    snapBack();
                }
                break;
        }
        return true;
    }

	final void snapBack() {
		int scrollX = getScrollX();
		int width = getWidth();
		snapping = true;

		// If the user drags at least a third off the screen, treat this as an
		// exit
		int threshold = width / 3;
		// Example with width 900: threshold 300, so scrollX -200 scrolls back to 0, while scrollX
		// -400 scrolls by -500 to end at -900, one full width away.
		if (Math.abs(scrollX) < threshold) {
			unlockRequested = false;
            scroller.startScroll(scrollX, 0, -scrollX, 0);
		} else {
			unlockRequested = true;
			// Otherwise, scroll fully off screen
			if (scrollX < 0) {
				// Negative direction -> move to full screen away
                scroller.startScroll(scrollX, 0, -(width - Math.abs(scrollX)), 0);
			} else {
				// Positive direction -> move to full screen away
                scroller.startScroll(scrollX, 0, width - scrollX, 0);
			}
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// During a snap the content follows the animation; otherwise it jumps straight to the
			// scroller's final x on this frame.
			if (snapping) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
			} else {
				Log.d("computerscrolll","手动滑移界面 ");
				scrollTo(scroller.getFinalX(), 0);
			}
			postInvalidate();
		} else if (unlockRequested) {
			if (context instanceof Activity) {
				Activity lockScreenActivity =
                    (LockScreenActivity) context;
				lockScreenActivity.finish();
			}
		}
		super.computeScroll();
	}


    /**
     * Starts a scroller run of dx from the current scroll; whether it animates or jumps depends on
     * snapping when computeScroll handles it.
     */
    final void scrollToX(int dx, int dy) {
        scroller.startScroll(getScrollX(), getScrollY(), dx, getScrollY());
        Log.e("getscrollx", " scrollx: "+getScrollX());
        invalidate();
    }

}
