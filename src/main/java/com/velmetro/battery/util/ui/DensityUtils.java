/*
 * Static helpers that read the context's display metrics and resources. They turn dp into pixels,
 * report screen and status bar sizes, size the scan sweep and convert Celsius for display.
 */
package com.velmetro.battery.util.ui;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions and screen measures.
 */
public class DensityUtils {

    /**
     * Width in dp of the scan sweep on the check screen.
     */
    private static final float SCAN_RANGE_DP = 400f;

    /**
     * Converts dp to whole pixels, rounded to the nearest.
     */
    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by the display density, so on a density of 2.0 the 400 dp
        // sweep becomes 800 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * For example, 25 °C gives 77 °F; rounded to one decimal, as the Celsius readings are.
     */
    public static float celsiusToFahrenheit(float celsius) {
        // Scaling by 10, rounding and dividing keeps one decimal; 36.6 °C gives 97.88, then 978.8,
        // rounded to 979, giving 97.9.
        return Math.round((celsius * 9f / 5f + 32f) * 10f) / 10f;
    }

    /**
     * Width in pixels of the scan sweep: 400 dp.
     */
    public static int getScanRange(Context context) {
        return dpToPx(context, SCAN_RANGE_DP);
    }

    /**
     * Height in pixels of the system status bar, or 0 if the system does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when no such resource exists, which the resId > 0 test catches.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
