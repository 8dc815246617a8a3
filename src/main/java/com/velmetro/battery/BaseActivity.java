package com.velmetro.battery;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cm.du.go.battery.doctor.R;

import com.facebook.appevents.AppEventsLogger;
import com.velmetro.battery.util.ui.DensityUtils;

/**
 * Base activity that draws no window background and reports sessions to Flurry on start and stop
 * and to Facebook app events on resume and pause. setupStatusBarPadding is a helper that
 * subclasses call after their layout is set.
 */
public class BaseActivity extends android.support.v7.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With no window background, only the layout paints the screen.
        this.getWindow().setBackgroundDrawable(null);

    }

    @Override
    protected void onStop() {
        super.onStop();
        com.flurry.android.FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.flurry.android.FlurryAgent.onStartSession(this);
    }


    /**
     * Makes the status bar translucent and pushes the root content view down below it. It then
     * colours the strip or inserts a view of the status bar's height at index 0.
     */
    protected void setupStatusBarPadding() {

        int statusBarColor = this.getResources().getColor(R.color.colorPrimaryDark);
        Window window = this.getWindow();
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int statusBarHeight = DensityUtils.getStatusBarHeight(this);

        View view = contentView.getChildAt(0);
        if (view != null) {
            FrameLayout.LayoutParams rootViewLayoutParams = (FrameLayout.LayoutParams) view
                    .getLayoutParams();
            // Only shifts the view when its margin is still smaller than the bar. For example,
            // with a 72 px bar, a top margin of 0 becomes 72, and a second call sees 72 and leaves
            // it alone.
            if (rootViewLayoutParams != null &&
                    rootViewLayoutParams.topMargin < statusBarHeight &&
                    rootViewLayoutParams.height != statusBarHeight) {
                ViewCompat.setFitsSystemWindows(view, false);
                rootViewLayoutParams.topMargin = rootViewLayoutParams.topMargin +
                        statusBarHeight;
                view.setLayoutParams(rootViewLayoutParams);
            }
        }

        View statusBarView = contentView.getChildAt(0);
        // A first child exactly as tall as the status bar is taken as an earlier inserted strip
        // and only recoloured, so repeat calls don't stack strips.
        if (statusBarView != null && statusBarView.getLayoutParams() != null &&
                statusBarView.getLayoutParams().height == statusBarHeight) {
            statusBarView.setBackgroundColor(statusBarColor);
        } else {
            statusBarView = new View(this);
            ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarView.setBackgroundColor(statusBarColor);
            contentView.addView(statusBarView, 0, lParams);
        }
    }
}
