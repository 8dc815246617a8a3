/*
 * A settings-style icon drawn in white strokes: three horizontal lines, each broken by a small
 * hollow circle at 35, 50 and 65 percent of the width. onSizeChanged works out all positions from
 * the view size, and onDraw rebuilds one path from them on every draw. toggle flips toggled and
 * runs a short overshooting animator whose updates go to SettingViewAnimListener.
 */
package com.velmetro.battery.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.velmetro.battery.util.ui.DensityUtils;

public class SettingView extends View {

    float lineStartX;
    private float rowSpacing;
    private float firstRowY;
    float strokeWidth;
    float dot1X;
    float dot2X;
    float dot3X;
    private float dotRadius;
    private Paint paint;
    private Path path;
    private ValueAnimator animator;
    private int measuredHeight;
    int measuredWidth;

    boolean toggled = false;

    public SettingView(Context context) {
        this(context, null);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawing();
    }

    private void initDrawing() {
        dotRadius = DensityUtils.dpToPx(getContext(), 1.8f);
        strokeWidth = DensityUtils.dpToPx(getContext(), 1.5f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        path.moveTo(lineStartX, firstRowY);
        // Each line stops short of its circle by the radius plus the stroke width, less one pixel,
        // and resumes the same distance past it, so the stroke meets the circle's outline instead
        // of crossing it.
        path.lineTo(dot1X - dotRadius - strokeWidth + 1, firstRowY);
        path.moveTo(dot1X + dotRadius + strokeWidth - 1, firstRowY);
        // Lines end as far from the right edge as they start from the left, so each row is
        // centred.
        path.lineTo(measuredWidth - lineStartX, firstRowY);

        path.moveTo(lineStartX, firstRowY + rowSpacing);
        path.lineTo(dot2X - dotRadius - strokeWidth + 1, firstRowY + rowSpacing);
        path.moveTo(dot2X + dotRadius + strokeWidth - 1, firstRowY + rowSpacing);
        path.lineTo(measuredWidth - lineStartX, firstRowY + rowSpacing);

        path.moveTo(lineStartX, firstRowY + rowSpacing * 2);
        path.lineTo(dot3X - dotRadius - strokeWidth + 1, firstRowY + rowSpacing * 2);
        path.moveTo(dot3X + dotRadius + strokeWidth - 1, firstRowY + rowSpacing * 2);
        path.lineTo(measuredWidth - lineStartX, firstRowY + rowSpacing * 2);
        canvas.drawPath(path, paint);

        canvas.drawCircle(dot1X, firstRowY, dotRadius, paint);
        canvas.drawCircle(dot2X, firstRowY + rowSpacing, dotRadius, paint);
        canvas.drawCircle(dot3X, firstRowY + rowSpacing * 2, dotRadius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
        // Example for a 136 by 136 view: rowSpacing 20 and firstRowY 48, so rows sit at 48, 68 and
        // 88; lineStartX is about 35.8 and the circles sit at x 47.6, 68 and 88.4. Until this
        // runs, all positions are 0.
        rowSpacing = measuredHeight / 6.8f;
        lineStartX = measuredWidth / 3.8f;
        firstRowY = (measuredHeight - rowSpacing * 2) / 2f;
        dot1X = measuredWidth * 0.35f;
        dot2X = measuredWidth * 0.50f;
        dot3X = measuredWidth * 0.65f;
    }

    /**
     * Linear blend returning a boxed Float, e.g. interpolate(0.5f, 0, 10) gives 5.0.
     */
    public Float interpolate(float fraction, Number startValue, Number endValue) {
        float startFloat = startValue.floatValue();
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }

    public boolean toggle() {
        // A running animation is cancelled first so only one animator drives the view; the method
        // returns true on every call.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        toggled = !toggled;
        animator = ValueAnimator.ofFloat(1f);
        animator.addUpdateListener(new SettingViewAnimListener(this));
        // Tension 2.5 makes the value pass beyond 1 before settling back within the 380 ms.
        animator.setInterpolator(new OvershootInterpolator(2.5f));
        animator.setDuration(380);
        animator.start();
        return true;
    }
}
