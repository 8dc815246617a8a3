/* Stand-in for CircularReveal 1.3.1's io.codetail.animation.ViewAnimationUtils: hands on to the platform's reveal. */
package io.codetail.animation;

import android.view.View;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    /**
     * This always calls the platform reveal, while the library also runs below Lollipop.
     */
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return new SupportAnimator(android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                startRadius, endRadius));
    }
}
