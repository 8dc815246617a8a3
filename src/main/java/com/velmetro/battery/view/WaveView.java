/*
 * Draws nothing until setShowWave(true) has been called and the view has a size. Each setter
 * stores a colour or a ratio and invalidates, and onDraw then fills two wave shapes from the same
 * level and amplitude. Both shapes reuse one Path, which is reset before each wave, so drawing
 * allocates nothing.
 */
package com.velmetro.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws water as two filled sine waves, one wave length per view width. The surface sits
 * waterLevelRatio of the height above the bottom; the waves swing amplitudeRatio of the height
 * either side of it. waveShiftRatio (0 to 1, animated by WaveHelper) slides both waves by that part
 * of the width; the behind wave runs a quarter wave length ahead of the front one.
 */
public class WaveView extends View {

    /**
     * Horizontal step in pixels between the points of a wave's outline.
     */
    private static final int STEP_PX = 4;

    private Paint behindPaint;
    private Paint frontPaint;
    private Path path;

    private boolean showWave;
    /**
     * Fractions of the view height that default to 0, so before the setters run the surface is
     * flat and lies on the bottom edge.
     */
    private float amplitudeRatio;
    private float waterLevelRatio;
    private float waveShiftRatio;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context) {
        super(context);
        init();
    }

    private void init() {
        behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        behindPaint.setStyle(Paint.Style.FILL);
        frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        frontPaint.setStyle(Paint.Style.FILL);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (!showWave || width == 0 || height == 0) {
            return;
        }
        // The behind wave is filled first so that the front wave covers it where they overlap.
        drawWave(canvas, behindPaint, width, height, waveShiftRatio + 0.25f);
        drawWave(canvas, frontPaint, width, height, waveShiftRatio);
    }

    /**
     * Fills the area under one sine wave, shifted by shiftRatio of the width.
     */
    private void drawWave(Canvas canvas, Paint paint, int width, int height, float shiftRatio) {
        // Y grows downward: on a 200 px view a level ratio of 0.5 puts the surface at y = 100, and
        // an amplitude ratio of 0.05 swings it 10 px either way.
        float level = height * (1f - waterLevelRatio);
        float amplitude = height * amplitudeRatio;
        double shift = shiftRatio * width;
        path.reset();
        // The outline starts at the bottom-left corner, so closing the path fills everything below
        // the wave.
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += STEP_PX) {
            path.lineTo(x, waveY(x, width, shift, level, amplitude));
        }
        // The loop stops at the last multiple of 4 not above width; for width 150 it ends at 148,
        // and this point carries the outline to the right edge.
        path.lineTo(width, waveY(width, width, shift, level, amplitude));
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }

    private static float waveY(int x, int width, double shift, float level, float amplitude) {
        // One sine period spans the width. With a shift of width/4 the sine at x = 0 is 1, so that
        // wave starts at level plus amplitude, its lowest point on screen.
        return level + amplitude * (float) Math.sin(2 * Math.PI * (x + shift) / width);
    }

    /**
     * @param behindColor colour of the wave drawn first
     * @param frontColor  colour of the wave drawn over it
     */
    public void setWaveColor(int behindColor, int frontColor) {
        behindPaint.setColor(behindColor);
        frontPaint.setColor(frontColor);
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    /**
     * Nothing is drawn until this is set to true.
     */
    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    /**
     * Set by WaveHelper's ObjectAnimator through the property name "waveShiftRatio".
     */
    public void setWaveShiftRatio(float waveShiftRatio) {
        // A ratio of 1 shifts both waves by a whole period, so a repeating animation from 0 to 1
        // loops without a visible jump.
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }
}
