/*
 * Turns battery broadcast intents into stage progress bars and a remaining-time readout, and swaps
 * rootLayout and revealLayout with circular reveals centred on the save switch. updateFromBattery
 * fills the time from PowerEstimator, or, at level 100 without full status, starts a per-minute
 * countdown that ChargeHandler runs on the shared handler. show, hide and the save-switch click
 * choose which layout is drawn on top, and they enable or disable the panel's controls and wave to
 * match. setCallback must be called before any of those three. release drops the view references,
 * after which show and hide skip their animations.
 */
package com.velmetro.battery.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.SettingActivity;
import com.velmetro.battery.animation.WaveHelper;
import com.velmetro.battery.data.PowerEstimator;
import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.util.ui.DensityUtils;
import com.velmetro.battery.view.CircleRippleView;
import com.velmetro.battery.view.SettingView;
import com.velmetro.battery.view.WaveView;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

/**
 * Drives the charging panel: charge stages, remaining time and reveal animations.
 */
public class ChargeController implements View.OnClickListener {
    private PowerEstimator timeEstimator;
    private HomeCardController callback;
    private Context context;

    /**
     * rootLayout holds the charging panel and revealLayout the view shown over it after a
     * save-switch click; both are package-private so BringToFrontTask and HideAnimationListener
     * can reach them.
     */
    RelativeLayout rootLayout;
    RelativeLayout revealLayout;
    private CircleRippleView rippleView;
    /**
     * Read from SettingsPrefs at construction; when true the ripple plays on the next show(), and
     * hide() or disableControls() turn it off for good.
     */
    private boolean rippleEnabled;
    private TextView levelText;
    private WaveView waveView;
    private WaveHelper waveAnimator;
    private ProgressBar chargeSpeedBar;
    private ProgressBar chargeContinuousBar;
    private ProgressBar chargeTrickleBar;
    ProgressBar progressSpeedBar;
    private ProgressBar progressContinuousBar;
    /**
     * Package-private, like hourText and minuteText, so ChargeHandler can draw the trickle
     * countdown into them.
     */
    ProgressBar progressTrickleBar;
    private View saveSwitch;
    SettingView settingView;
    private View speedItem;
    TextView hourText;
    TextView minuteText;
    /**
     * Last level drawn by updateFromBattery; an intent below 100 reporting the same level is
     * ignored, including a first one that reports 0.
     */
    private int lastLevel;
    /**
     * The tip currently or last shown; each showTip replaces it, and ChargeHandler after 8 s or
     * onDestroy closes it.
     */
    PopupWindow tipWindow;
    /**
     * Set once the trickle countdown starts and never cleared, so the countdown runs at most once
     * per controller.
     */
    private boolean countdownStarted = false;
    /**
     * Minutes left in the trickle countdown; ChargeHandler shows the value and then decrements it,
     * stopping at 0.
     */
    int countdown = 10;
    static final int MSG_COUNTDOWN = 1;
    static final int MSG_DISMISS_TIP = 2;
    /**
     * Shared with ChargeHandler; the countdown ticks and tip dismissals both go through it, so
     * removeCallbacksAndMessages(null) clears both kinds at once.
     */
    Handler handler = new ChargeHandler(this);
    private BatterySaverFragment host;

    /**
     * Binds every view from rootLayout's inflated panel and routes all their clicks to onClick;
     * rootLayout must already contain all the looked-up ids.
     */
    public ChargeController(RelativeLayout rootLayout, RelativeLayout revealLayout,
                            Context context, BatterySaverFragment host, PowerEstimator timeEstimator) {
        this.host = host;
        this.timeEstimator = timeEstimator;
        this.rootLayout = rootLayout;
        this.revealLayout = revealLayout;
        this.context = context;

        rippleView = (CircleRippleView) this.rootLayout.findViewById(R.id.ripple_view);
        waveView = (WaveView) this.rootLayout.findViewById(R.id.wave_view);
        saveSwitch = this.rootLayout.findViewById(R.id.charging_switch_save);
        levelText = (TextView) this.rootLayout.findViewById(R.id.tv_charging_level);
        settingView = (SettingView) this.rootLayout.findViewById(R.id.iv_charging_setting);

        waveView.setWaveColor(
                Color.parseColor("#1E26842b"),
                Color.parseColor("#1E26842b"));
        waveView.setAmplitudeRatio(0.028f);
        waveView.setWaterLevelRatio(0.8f);
        waveAnimator = new WaveHelper(waveView);

        hourText = (TextView) this.rootLayout.findViewById(R.id.tv_charge_time_hour);
        minuteText = (TextView) this.rootLayout.findViewById(R.id.tv_charge_time_min);
        chargeSpeedBar = (ProgressBar) this.rootLayout.findViewById(R.id.pb_charge_speed);
        chargeContinuousBar = (ProgressBar) this.rootLayout.findViewById(R.id.pb_charge_continuous);
        chargeTrickleBar = (ProgressBar) this.rootLayout.findViewById(R.id.pb_charge_trickle);
        progressSpeedBar = (ProgressBar) this.rootLayout.findViewById(R.id.pb_progress_speed);
        progressContinuousBar = (ProgressBar) this.rootLayout.findViewById(R.id.pb_progress_continuous);
        progressTrickleBar = (ProgressBar) this.rootLayout.findViewById(R.id.pb_progress_trickle);

        saveSwitch.setOnClickListener(this);
        settingView.setOnClickListener(this);

        speedItem = this.rootLayout.findViewById(R.id.fl_speed);
        speedItem.setOnClickListener(this);
        this.rootLayout.findViewById(R.id.fl_continuous).setOnClickListener(this);
        this.rootLayout.findViewById(R.id.fl_trickle).setOnClickListener(this);
        this.rootLayout.findViewById(R.id.iv_charge_finish).setOnClickListener(this);
        progressSpeedBar.setOnClickListener(this);
        progressContinuousBar.setOnClickListener(this);
        progressTrickleBar.setOnClickListener(this);

        rippleEnabled = SettingsPrefs.isSaveSwitchCharge(context);
    }

    public void onEnter() {
    }

    /**
     * Stops the wave and ripple and drops the view, callback and context references; afterwards
     * show() and hide() skip their animations because rootLayout is null, and the posted helper
     * tasks find their views null and do nothing.
     */
    public void release() {
        waveAnimator.stopWave();
        waveAnimator.release();
        rippleView.stop();
        rippleView = null;
        rootLayout = null;
        revealLayout = null;
        speedItem = null;
        waveView = null;
        levelText = null;
        saveSwitch = null;
        settingView = null;
        callback = null;
        timeEstimator = null;
        context = null;
    }

    public void setCallback(HomeCardController callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The frame around each stage and that stage's progress bar open the same tip, always
        // anchored on the progress bar; the finish icon shares the trickle tip.
        switch (v.getId()) {
            case R.id.fl_speed:
            case R.id.pb_progress_speed:
                showTip(progressSpeedBar, R.string.charge_speed_des);
                break;

            case R.id.fl_continuous:
            case R.id.pb_progress_continuous:
                showTip(progressContinuousBar, R.string.charge_continuous_des);
                break;

            case R.id.fl_trickle:
            case R.id.pb_progress_trickle:
            case R.id.iv_charge_finish:
                showTip(progressTrickleBar, R.string.charge_trickle_des);
                break;

            case R.id.iv_charging_setting:
                // Request code 1 identifies the return from SettingActivity in the host's
                // onActivityResult.
                host.startActivityForResult(new Intent(context, SettingActivity.class), 1);
                break;

            case R.id.charging_switch_save:
                // Ignored after release(). The end radius is the layout's diagonal, so the circle
                // covers every corner from any centre inside it: a 300 by 400 layout gives 500.
                if (revealLayout != null) {
                    float endRadius = (float) Math.hypot(revealLayout.getWidth(), revealLayout.getHeight());
                    int cx = (int) saveSwitch.getX() + saveSwitch.getWidth() / 2;
                    int cy = (int) saveSwitch.getY() + saveSwitch.getHeight() / 2;
                    SupportAnimator anim = ViewAnimationUtils.createCircularReveal(revealLayout, cx, cy, 0f, endRadius);
                    anim.setDuration(650);
                    anim.setInterpolator(new AccelerateInterpolator());
                    // rootLayout stays visible underneath while revealLayout is shown above it.
                    revealLayout.setVisibility(View.VISIBLE);
                    revealLayout.bringToFront();
                    anim.start();
                    // Turns on the card's one-key save and freezes this panel's controls, wave and
                    // ripple while revealLayout covers it.
                    callback.enableOneKeySave();
                    disableControls();
                }
                break;
        }
    }

    /**
     * Only one tip exists at a time: a showing one is dismissed, and each call builds a new
     * PopupWindow whose text may be at most four anchor widths wide.
     */
    private void showTip(View anchor, int text) {
        if (tipWindow != null && tipWindow.isShowing()) {
            tipWindow.dismiss();
        }

        tipWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView contentView = new TextView(host.getActivity());
        contentView.setText(text);
        contentView.setTextColor(Color.WHITE);
        int padding = DensityUtils.dpToPx(context, 4.0f);
        contentView.setPadding(padding, padding, padding, padding);
        contentView.setMaxWidth(anchor.getWidth() * 4);
        tipWindow.setContentView(contentView);
        tipWindow.setOutsideTouchable(true);
        tipWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_bg));
        // Measured before showing so its size can feed the offsets. showAsDropDown places the
        // popup below the anchor, and the negative yOffset lifts it above by the anchor height,
        // the content height and half the speed frame. xOffset centres it: a 100 px anchor with
        // 160 px text gives -30.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int yOffset = -(speedItem.getHeight() / 2 + contentView.getMeasuredHeight() + anchor.getHeight());
        int xOffset = (anchor.getWidth() - contentView.getMeasuredWidth()) / 2;
        tipWindow.showAsDropDown(anchor, xOffset, yOffset);

        // Dropping a pending dismissal first gives each new tip its full 8 s instead of letting an
        // older tip's timer close it early.
        handler.removeMessages(MSG_DISMISS_TIP);
        handler.sendEmptyMessageDelayed(MSG_DISMISS_TIP, 8000);
    }

    /**
     * Posts ChargeSettingRefreshTask on settingView after 350 ms; nothing is posted once release()
     * has cleared settingView.
     */
    public void refreshSettingDelayed(int delayMillis) {
        if (settingView != null) {
            settingView.postDelayed(new ChargeSettingRefreshTask(this), 350);
        }
    }

    /**
     * Picks one of four stages from the intent's level and status, and missing extras read as 0.
     * The early return skips redraws for an unchanged level below 100. At 100, every intent goes
     * through, so a status change can still move the panel between trickle and full.
     */
    public void updateFromBattery(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

        if (level < 100 && lastLevel == level) {
            return;
        }

        lastLevel = level;
        levelText.setText(level + "");
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // Fast stage, whatever the status: the first bar fills over levels 0 to 80, so level 40
        // gives 40*100/80 = 50. USB timing is requested only when plugged equals
        // BATTERY_PLUGGED_USB.
        if (level <= 80) {
            chargeSpeedBar.setVisibility(View.VISIBLE);
            progressSpeedBar.setProgress(level * 100 / 80);
            double estimate = timeEstimator.estimateChargingTime(
                    level, BatteryManager.BATTERY_PLUGGED_USB == plugged);
            // The estimate is in hours, split into whole hours and the remaining fraction times
            // 60: an estimate of 1.5 becomes 1.66 here and shows as 1 h 39 min.
            estimate += 0.16;
            int hour = (int) estimate;
            hourText.setText(hour + "");
            minuteText.setText((int) ((estimate - hour) * 60) + "");
        } else if (level < 100 && status != BatteryManager.BATTERY_STATUS_FULL) {
            chargeSpeedBar.setVisibility(View.GONE);
            chargeContinuousBar.setVisibility(View.VISIBLE);
            progressSpeedBar.setProgress(100);
            progressContinuousBar.setProgress((level - 80) * 5);
            double estimate = timeEstimator.estimateChargingTime(
                    level, BatteryManager.BATTERY_PLUGGED_USB == plugged);
            estimate += 0.16;
            int hour = (int) estimate;
            hourText.setText(hour + "");
            minuteText.setText((int) ((estimate - hour) * 60) + "");
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            chargeSpeedBar.setVisibility(View.GONE);
            chargeContinuousBar.setVisibility(View.GONE);
            chargeTrickleBar.setVisibility(View.GONE);
            progressTrickleBar.setProgress(100);
            progressSpeedBar.setProgress(100);
            progressContinuousBar.setProgress(100);
            hourText.setText("0");
            minuteText.setText("0");
            handler.removeCallbacksAndMessages(null);
        } else {
            chargeSpeedBar.setVisibility(View.GONE);
            chargeContinuousBar.setVisibility(View.GONE);
            chargeTrickleBar.setVisibility(View.VISIBLE);
            progressSpeedBar.setProgress(100);
            progressContinuousBar.setProgress(100);

            if (!countdownStarted) {
                countdownStarted = true;
                // The first tick is sent at once; ChargeHandler schedules each later one itself.
                handler.sendEmptyMessage(MSG_COUNTDOWN);
            }
        }
    }

    /**
     * Reveals the panel from the save switch centre; HideAnimationListener sets revealLayout to
     * INVISIBLE when this animation ends.
     */
    public void show() {
        // Skipped after release(). Raising rootLayout before the start puts the growing circle
        // above revealLayout, which stays visible underneath until the listener hides it.
        if (rootLayout != null) {
            float endRadius = (float) Math.hypot(rootLayout.getWidth(), rootLayout.getHeight());
            int cx = (int) saveSwitch.getX() + saveSwitch.getWidth() / 2;
            int cy = (int) saveSwitch.getY() + saveSwitch.getHeight() / 2;
            SupportAnimator anim = ViewAnimationUtils.createCircularReveal(rootLayout, cx, cy, 0f, endRadius);
            anim.setDuration(650);
            anim.setInterpolator(new AccelerateInterpolator());
            rootLayout.setVisibility(View.VISIBLE);
            rootLayout.bringToFront();
            anim.addListener(new HideAnimationListener(this));
            anim.start();
            waveAnimator.startWave();
        }

        // Runs even when the animation is skipped: the card's one-key save is turned off while
        // this panel is active, and its controls and wave resume.
        callback.disableOneKeySave();
        enableControls();

        // The ripple plays on one show only: the preference it was read from is switched off here,
        // and hide() or disableControls() clear the flag.
        if (rippleEnabled) {
            rippleView.start();
            SettingsPrefs.disableSaveSwitchCharge(context);
        }
    }

    /**
     * The reverse animation runs only while rootLayout is the top child, so a second hide() with
     * revealLayout already on top does nothing; the ripple is stopped either way.
     */
    public void hide() {
        if (rootLayout != null && isTopChild(rootLayout)) {
            float startRadius = (float) Math.hypot(rootLayout.getWidth(), rootLayout.getHeight());
            int cx = (int) saveSwitch.getX() + saveSwitch.getWidth() / 2;
            int cy = (int) saveSwitch.getY() + saveSwitch.getHeight() / 2;
            SupportAnimator anim = ViewAnimationUtils.createCircularReveal(rootLayout, cx, cy, startRadius, 0f);
            anim.setDuration(600);
            anim.setInterpolator(new AccelerateInterpolator());
            // rootLayout stays on top for the 600 ms shrink, then BringToFrontTask raises
            // revealLayout, shown again beneath it.
            rootLayout.bringToFront();
            // revealLayout must be visible before the shrink starts, because it is what shows
            // through as the circle closes.
            revealLayout.setVisibility(View.VISIBLE);
            anim.start();
            revealLayout.postDelayed(new BringToFrontTask(this), 600);
            callback.enableOneKeySave();
            disableControls();
        }

        if (rippleEnabled) {
            rippleView.stop();
            rippleEnabled = false;
        }
    }

    /**
     * A ViewGroup draws its last child on top, and bringToFront moves a child to the end, so the
     * last index marks the view currently drawn over its siblings. child must have a ViewGroup
     * parent.
     */
    private boolean isTopChild(View child) {
        ViewGroup parent = (ViewGroup) child.getParent();
        return child == parent.getChildAt(parent.getChildCount() - 1);
    }

    /**
     * Used whenever revealLayout covers the panel: disables the save switch, stage frames, finish
     * icon and progress bars, and stops the wave. The ripple is turned off for good, and
     * enableControls undoes everything except that.
     */
    public void disableControls() {
        saveSwitch.setEnabled(false);
        rootLayout.findViewById(R.id.fl_speed).setEnabled(false);
        rootLayout.findViewById(R.id.fl_continuous).setEnabled(false);
        rootLayout.findViewById(R.id.fl_trickle).setEnabled(false);
        rootLayout.findViewById(R.id.iv_charge_finish).setEnabled(false);
        progressSpeedBar.setEnabled(false);
        progressContinuousBar.setEnabled(false);
        progressTrickleBar.setEnabled(false);
        waveAnimator.stopWave();

        if (rippleEnabled) {
            rippleView.stop();
            rippleEnabled = false;
        }
    }

    public void enableControls() {
        saveSwitch.setEnabled(true);
        rootLayout.findViewById(R.id.fl_speed).setEnabled(true);
        rootLayout.findViewById(R.id.fl_continuous).setEnabled(true);
        rootLayout.findViewById(R.id.fl_trickle).setEnabled(true);
        rootLayout.findViewById(R.id.iv_charge_finish).setEnabled(true);
        progressSpeedBar.setEnabled(true);
        progressContinuousBar.setEnabled(true);
        progressTrickleBar.setEnabled(true);
        waveAnimator.startWave();
    }

    /**
     * Removes the countdown and tip messages so ChargeHandler stops touching views after
     * destruction, and closes a tip still showing.
     */
    public void onDestroy() {
        Log.i("ChargeController", "notifyDestroy");
        handler.removeCallbacksAndMessages(null);
        if (tipWindow != null)
            tipWindow.dismiss();
        waveAnimator.stopWave();
    }
}
