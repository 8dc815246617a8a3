/*
 * Drives a WaveView's waveShiftRatio from 0 to 1 every 4000 ms, repeating forever at a steady
 * speed, and turns the wave display on when started. The animator is built once in the
 * constructor. Once release clears both references, startWave and stopWave do nothing.
 */
package com.velmetro.battery.animation;

import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.velmetro.battery.view.WaveView;

public class WaveHelper {

    private ObjectAnimator animator;

    private WaveView waveView;
    /**
     * Constructor
     *
     * @param waveView WaveView
     */
    public WaveHelper(WaveView waveView) {
        this.waveView = waveView;

        createAnimator();
    }

    public void startWave() {

        if (waveView != null) {
            waveView.setShowWave(true);
        }

        if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    /**
     * Create animator
     */
    private void createAnimator() {

        // ObjectAnimator looks the property up by name, so WaveView needs a public
        // setWaveShiftRatio(float) setter.
        animator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0.0f, 1.0f);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(4000);
        animator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Stop animation
     */
    public void stopWave() {
        if (animator != null) {
            // end jumps the property to its final value, 1.0, and stops the repeats.
            animator.end();
            animator.removeAllListeners();
            Log.i("WaveHelper", "cancel:");
        }
    }

    /**
     * Release object
     */
    public void release() {
        animator = null;
        waveView = null;
    }
}
