/*
 * Runs a one-shot saver effect that lasts only as long as its animation. Loading happens on the
 * background executor, the result comes back as a handler message, and each animation's listener
 * starts the next step until the activity finishes itself. Views, animations and status are kept
 * in package-private fields so that the listener and task classes can drive them. Growing and
 * shrinking both go through animateBar, which moves the bar width and the icon's left margin
 * together.
 */
package com.velmetro.battery;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.appinfo.AppInfo;
import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.util.ui.DensityUtils;

import java.util.List;

/**
 * Floating saver bar for a launcher shortcut. It loads the running apps (ShortCutAppLoadTask),
 * credits 3 minutes per app like ShortCutSaverActivity_Alter, then plays the bar animation its
 * listeners chain: the bar grows from the icon (ShowResultAnimationListener), the ring turns and the
 * battery fills (ResultAnimationListener), the text fades in and out (ShowTextRunnable,
 * HideTitleRunnable), the bar shrinks back (SlideOutAnimationListener) and the screen finishes.
 */
public class ShortCutSaverActivity extends BaseActivity {
    /**
     * Length of every grow and shrink step of the bar, and of the icon's pop-in.
     */
    private static final int BAR_DURATION_MS = 300;

    /**
     * Filled by ShortCutAppLoadTask. A null list counts as no apps.
     */
    List<AppInfo> runningApps;
    /**
     * Every message runs updateSavedStatus; ShortCutAppLoadTask sends one when the apps are in.
     */
    Handler handler = new ShortCutSaverHandler(this);
    /**
     * The bar; its width is animated, so it sits in a RelativeLayout.
     */
    View saverLayout;
    /**
     * The icon at the bar's end; its left margin keeps it there while the bar grows leftwards.
     */
    View iconView;
    View rotateView;
    View batteryView;
    TextView noticeView;
    Animation fadeIn;
    Animation fadeOut;
    Animation rotateAnim;
    ObjectAnimator batteryAnimation;
    /**
     * The result line, shown by ShowTextRunnable.
     */
    String statusText;
    /**
     * True when the shortcut sits in the right half of the screen: the bar then grows leftwards.
     */
    boolean onRightSide;
    private int iconWidth;
    private int barWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_cut_saver);
        saverLayout = findViewById(R.id.saver_layout);
        iconView = findViewById(R.id.saver_icon);
        rotateView = findViewById(R.id.iv_saver_rotate);
        batteryView = findViewById(R.id.iv_saver_battery);
        noticeView = (TextView) findViewById(R.id.tv_saver_notice);

        // The launcher passes the shortcut icon's bounds; without them the bar grows rightwards.
        int screenWidth = DensityUtils.getScreenWidth(this);
        Rect bounds = getIntent().getSourceBounds();
        // Example: on a 1080 px screen, an icon centred at 800 px is on the right, and one at
        // exactly 540 px is on the left. Null bounds also mean left.
        onRightSide = bounds != null && bounds.centerX() > screenWidth / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) saverLayout
                .getLayoutParams();
        // Pins the bar to the edge nearest the icon, so growing the width extends the bar toward
        // the other side.
        params.addRule(onRightSide ? RelativeLayout.ALIGN_PARENT_RIGHT
                : RelativeLayout.ALIGN_PARENT_LEFT);
        // The bar's starting width from the layout, read before any animation changes it. Every
        // shrink returns to it.
        iconWidth = params.width;
        // Full width less 32 dp. For example, 1080 px at 3x density gives 1080 - 96 = 984 px.
        barWidth = screenWidth - DensityUtils.dpToPx(this, 32f);

        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // Two full turns about the view's centre in one second; ResultAnimationListener receives
        // its callbacks.
        rotateAnim = new RotateAnimation(0f, 720f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(1000);
        rotateAnim.setAnimationListener(new ResultAnimationListener(this));
        // Fills the clip drawable of the battery image from empty to full.
        batteryAnimation = ObjectAnimator.ofInt(((ImageView) batteryView).getDrawable(), "level",
                0, 10000);
        batteryAnimation.setDuration(1000);

        // Loading runs off the main thread, and its result comes back through handler.
        BatteryApplication.backgroundExecutor.execute(new ShortCutAppLoadTask(this));
    }

    /**
     * Credits 3 minutes per loaded app and records the clean, as
     * ShortCutSaverActivity_Alter.showCleanResult does; a clean less than 3 minutes old credits
     * nothing new. Then grows the bar, which starts the rest of the animation.
     */
    void updateSavedStatus() {
        Context context = getApplicationContext();
        // A recent clean saves and records nothing, so repeated taps do not keep adding time.
        if (SettingsPrefs.isRecentlyCleaned(context)) {
            statusText = getString(R.string.optimized_to_super_power_status);
        } else {
            // Example: 25 apps give 75 minutes, shown as 1 hour and 15 minutes; 20 apps give 60,
            // shown as 1 hour alone; no apps give 0, so only the prefix shows.
            int extendedMin = (runningApps == null ? 0 : runningApps.size()) * 3;
            SettingsPrefs.setSavedMin(context, extendedMin);
            // Recorded after the saved time, which starts the window that isRecentlyCleaned
            // checks.
            SettingsPrefs.recordCleanTime(context);
            StringBuilder builder = new StringBuilder(getString(R.string.extended_time));
            if (extendedMin / 60 > 0) {
                builder.append(extendedMin / 60).append(getString(R.string.hour));
            }
            if (extendedMin % 60 > 0) {
                builder.append(extendedMin % 60).append(getString(R.string.minute));
            }
            statusText = builder.toString();
        }

        // Grows to barWidth. On the right, the icon's margin moves to barWidth - iconWidth (984 -
        // 150 = 834 px in the example above) so the icon stays at the right end; on the left it
        // stays at 0.
        animateBar(barWidth, onRightSide ? barWidth - iconWidth : 0, null);
        Animation showAnim = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        showAnim.setDuration(BAR_DURATION_MS);
        showAnim.setAnimationListener(new ShowResultAnimationListener(this));
        // The icon scales up from 80% alongside the bar growth. Its listener, not the AnimatorSet,
        // carries the sequence on.
        iconView.startAnimation(showAnim);
    }

    /**
     * Right side: the text is gone, so the bar shrinks towards the icon at its right end.
     */
    void animateTextCollapse() {
        // With the bar pinned right, margin 0 leaves the icon at the right end once the width is
        // back to iconWidth.
        animateBar(iconWidth, 0, new FinishAnimationListener(this));
    }

    /**
     * Left side: the bar shrinks back to the icon at its left end.
     */
    void animateToIconWidth() {
        noticeView.setVisibility(View.INVISIBLE);
        animateBar(iconWidth, 0, new FinishOnAnimationEndListener(this));
    }

    private void animateBar(int toWidth, int toIconMargin, Animator.AnimatorListener endListener) {
        // Starts from the current width and margin, so a shrink begins where the growth ended.
        ValueAnimator widthAnimator = ValueAnimator.ofInt(saverLayout.getLayoutParams().width,
                toWidth);
        widthAnimator.addUpdateListener(new WidthUpdateListener(this));
        ValueAnimator marginAnimator = ValueAnimator.ofInt(
                ((RelativeLayout.LayoutParams) iconView.getLayoutParams()).leftMargin, toIconMargin);
        marginAnimator.addUpdateListener(new LeftMarginUpdateListener(this));
        AnimatorSet set = new AnimatorSet();
        // Both values change on the same frames, and the two update listeners apply them.
        set.playTogether(widthAnimator, marginAnimator);
        set.setDuration(BAR_DURATION_MS);
        // The growth passes no end listener, because the icon animation's listener continues the
        // chain instead.
        if (endListener != null) {
            set.addListener(endListener);
        }
        set.start();
    }

    @Override
    protected void onDestroy() {
        // A load that ends after the screen is gone credits and animates nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
