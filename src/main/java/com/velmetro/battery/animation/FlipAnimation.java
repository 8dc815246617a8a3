/*
 * Rotates a view about its horizontal (X) axis between two angles while sliding a Camera along Z,
 * rebuilding the transform matrix on each frame. The Camera is created in initialize, so the
 * animation framework must call initialize before applyTransformation.
 */
package com.velmetro.battery.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * FlipAnimation. An animation that flips the view on the horizontal axis.
 */
public class FlipAnimation extends Animation {

    private final float fromDegrees;
    private final float toDegrees;
    /**
     * The pivot values are used as pixel offsets in the view's own coordinates, not as fractions
     * of its size.
     */
    private final float pivotX;
    private final float pivotY;
    private final float depth;
    private final boolean reverse;
    private Camera camera;

    /**
     *
     * @param fromDegrees start degrees
     * @param toDegrees end degrees
     * @param pivotX x pivot axis
     * @param pivotY y pivot axis
     * @param depth distance to camera
     * @param reverse is animation revers
     */
    public FlipAnimation(float fromDegrees,
                         float toDegrees,
                         float pivotX,
                         float pivotY,
                         float depth,
                         boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height,
                           int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // The angle moves in a straight line between the two ends. For example, going from 0 to
        // 180 at interpolatedTime 0.5 gives 0 + 180 × 0.5 = 90.
        float degrees = fromDegrees
                + ((toDegrees - fromDegrees) * interpolatedTime);
        final float centerX = this.pivotX;
        final float centerY = this.pivotY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        // Saving and restoring the reused Camera stops each frame's translate and rotate from
        // adding on top of the last frame's.
        camera.save();
        // With reverse set, the Z offset grows from 0 to depth. Otherwise it shrinks from depth to
        // 0, so the view finishes at its normal distance.
        if (reverse) {
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        camera.rotateX(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the pivot to the origin before the camera transform and back afterwards makes the
        // turn happen about (pivotX, pivotY) rather than the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
