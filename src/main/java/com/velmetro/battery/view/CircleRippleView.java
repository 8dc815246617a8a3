/*
 * A view that draws two expanding, fading white rings from its centre while rippling is on, plus a
 * filled circle in the buttonPressed colour while pressed is set. start builds an AnimatorSet
 * once; its two repeating animators write radii and alphas into shared fields and post redraws,
 * and onDraw paints from those fields. stop ends the set and clears rippling so the next draw
 * shows no rings.
 */
package com.velmetro.battery.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cm.du.go.battery.doctor.R;

public class CircleRippleView extends View implements View.OnTouchListener {

    private Paint paint;
    private AnimatorSet animatorSet;
    private boolean rippling;
    int innerAlpha;
    int outerAlpha;
    private int pressedRadius;
    private boolean pressed;

    public CircleRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleRippleView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    int innerRadius;
    int outerRadius;

    @Override
    protected void onDraw(Canvas canvas) {
        if (rippling) {
            // The colour is reset to white on each draw because the pressed branch below leaves
            // the paint set to the pressed colour.
            paint.setColor(Color.WHITE);
            paint.setAlpha(innerAlpha);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, paint);
            paint.setAlpha(outerAlpha);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerRadius, paint);
        }
        if (pressed) {
            paint.setColor(getResources().getColor(R.color.buttonPressed));
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, pressedRadius, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Linear blend truncated toward zero by the int cast, e.g. interpolate(0.25f, 0, 40) gives 10
     * and interpolate(0.5f, 0, 255) gives 127.
     */
    public int interpolate(float fraction, int startValue, int endValue) {
        return (int) (startValue + ((endValue - startValue) * fraction));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes no events, so touches pass on to other handlers.
        return false;
    }

    public void start() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        // The set and its animator ranges are built only on the first call, from getWidth() at
        // that moment, and reused by later calls; a restart after cancel begins again from radius
        // 0.
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();

            ValueAnimator outerRingAnimator = ValueAnimator.ofInt(0, getWidth() / 2);
            outerRingAnimator.setDuration(2000);
            outerRingAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Both listeners write innerAlpha and outerAlpha, so the alphas drawn on a
                    // frame come from whichever animator updated last. Example with width 400:
                    // fullRadius 200, value 100 gives a fraction of 0.5, innerAlpha 127 and
                    // outerAlpha 20.
                    int value = (Integer) animation.getAnimatedValue();
                    int fullRadius = CircleRippleView.this.getWidth() / 2;
                    innerAlpha = interpolate(1 - ((float) value / fullRadius), 0, 255);
                    outerAlpha = interpolate(1 - ((float) value / fullRadius), 0, 40);
                    outerRadius = value;
                    postInvalidate();
                }
            });
            // INFINITE repeats forever; only stop() or a later start() ends it.
            outerRingAnimator.setRepeatCount(ValueAnimator.INFINITE);

            ValueAnimator innerRingAnimator = ValueAnimator.ofInt(0, getWidth() / 2);
            innerRingAnimator.setDuration(2000);
            innerRingAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    int fullRadius = CircleRippleView.this.getWidth() / 2;
                    innerAlpha = interpolate(1 - ((float) value / fullRadius), 0, 255);
                    outerAlpha = interpolate(1 - ((float) value / fullRadius), 0, 40);
                    innerRadius = value;
                    // Near the edge the inner ring is pinned at radius 50 and the outer ring is
                    // hidden; with width 400 this happens once value reaches 150.
                    if (value >= CircleRippleView.this.getWidth() / 2 - 50) {
                        innerRadius = 50;
                        outerRadius = 0;
                        outerAlpha = 0;
                    }
                    postInvalidate();
                }

            });
            innerRingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // The one-second delay is half the 2000 ms cycle, so the inner ring trails the outer
            // one by half a cycle.
            innerRingAnimator.setStartDelay(1000);


            // Each playTogether call adds one animator with no ordering between them, so both
            // begin when the set starts, the inner one after its delay.
            animatorSet.playTogether(outerRingAnimator);
            animatorSet.playTogether(innerRingAnimator);
        }
        animatorSet.start();
        rippling = true;
    }

    public void stop() {
        if (animatorSet != null) {
            animatorSet.end();
        }
        // Clearing rippling and posting a redraw makes the rings disappear without waiting for an
        // animator callback.
        rippling = false;
        postInvalidate();
    }
}
