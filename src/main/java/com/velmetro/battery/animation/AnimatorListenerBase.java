package com.velmetro.battery.animation;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener with empty callbacks; subclasses override only the ones they need.
 */
public abstract class AnimatorListenerBase extends AnimatorListenerAdapter {
}
