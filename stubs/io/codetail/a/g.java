/* Stand-in for CircularReveal 1.3.1's io.codetail.animation.ViewAnimationUtils (obfuscated io.codetail.a.g): hands on to the platform's reveal. */
package io.codetail.a;

import android.view.View;

public final class g {

    private g() {
    }

    /** createCircularReveal(view, centerX, centerY, startRadius, endRadius). */
    public static e a(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return new e(android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                startRadius, endRadius));
    }
}
