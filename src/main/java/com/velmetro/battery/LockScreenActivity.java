/*
 * Shows battery level and charging progress full-screen over the keyguard. onCreate sets the
 * window flags before inflating, binds the clock, the three charging-stage bar pairs and the scale
 * animations, gets the PowerEstimator, then registers LockScreenBatteryReceiver for battery-change
 * and power-disconnect broadcasts. The receiver, the timer handler and the touch listener are all
 * built with this activity, whose view and state fields are left package-visible. The option icon
 * opens a popup whose two entries either switch the lock screen off or open the battery check, and
 * both then finish the activity.
 */
package com.velmetro.battery;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.ads.NativeAdViewLayout;
import com.velmetro.battery.data.PowerEstimator;
import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.util.ui.DensityUtils;
import com.velmetro.battery.view.CustomClock;
import com.velmetro.battery.view.MyScrollview;

public class LockScreenActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    private static final String LVT_TAG = "LockScreenActivity";
    private final int typeCode = 1;
    PowerEstimator powerEstimator;
    TextView stageText;
    TextView levelText;
    RelativeLayout chargingView;
    LinearLayout progressLayout;
    LinearLayout noticeLayout;
    LinearLayout chargeTimeLayout;
    TextView chargeHourText;
    TextView chargeMinText;
    ProgressBar chargeSpeedBar;
    ProgressBar chargeContinuousBar;
    ProgressBar chargeTrickleBar;
    ProgressBar progressSpeedBar;
    ProgressBar progressContinuousBar;
    ProgressBar progressTrickleBar;
    /**
     * Both scale about the view's centre: shrink goes from full size to nothing and grow does the
     * reverse. No duration is set here.
     */
    ScaleAnimation shrinkAnimation, growAnimation;
    int chargingViewHeight;
    Handler handler;
    private CustomClock clock;
    private LockScreenBatteryReceiver receiver;
    private ImageView unlockIcon;
    private AlphaAnimation blinkAnimation;
    private ImageView optionIcon;
    private MyScrollview scrollView;
    private RelativeLayout rootLayout;
    private PopupWindow popupWindow;
    /**
     * The three per-stage flags start true, countingDown starts false and countdown starts at 10.
     */
    boolean firstSpeed = true;
    boolean firstContinuous = true;
    boolean firstTrickle = true;
    boolean countingDown = false;
    int countdown = 10;
    CardView adContainer;

    public LockScreenActivity() {
        // Created in the constructor, so the handler exists before onCreate; its messages are
        // cleared in onDestroy.
        handler = new LockScreenTimerHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // make full screen
        setWindowFlags();

        setContentView(R.layout.activity_lock_screen);
        bindViews();
        powerEstimator = PowerEstimator.getInstance(getApplicationContext());
        // ACTION_BATTERY_CHANGED is sticky, so the receiver can get its first intent during
        // registration. Views and powerEstimator are already set by then.
        registerBatteryReceiver();

        Log.i(LVT_TAG, "onCreate" + this + " oncreate");

        // The card becomes visible at once only if the ad layout reports a successful load on
        // construction.
        NativeAdViewLayout mAdsLayout = new NativeAdViewLayout(this, 5, "YOUR_FB_PLACEMENT_ID_UNLOCK", 20 * 60 * 1000, new LockScreenAdListener(this));
        adContainer.addView(mAdsLayout);
        if (mAdsLayout.getIsLoadSuccessed()) {
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One receiver handles both actions. It is registered only here and unregistered in onDestroy.
     */
    private void registerBatteryReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        receiver = new LockScreenBatteryReceiver(this);
        registerReceiver(receiver, filter);
    }


    private void bindViews() {
        clock = (CustomClock) findViewById(R.id.custom_clock);
        scrollView = (MyScrollview) findViewById(R.id.ad_scrollview);
        chargingView = (RelativeLayout) findViewById(R.id.charing_view_container);
        rootLayout = (RelativeLayout) findViewById(R.id.lockscreen_root_layout);
        rootLayout.setBackgroundResource(R.drawable.lockscreen_bg);
        // Not laid out yet: measure it, or the height would read 0.
        chargingView.measure(0, 0);
        // A spec of 0 means UNSPECIFIED mode with no size, so this is the container's natural
        // height, free of any parent limit.
        chargingViewHeight = chargingView.getMeasuredHeight();

        levelText = (TextView) findViewById(R.id.tv_level);
        stageText = (TextView) findViewById(R.id.tv_stage);

        unlockIcon = (ImageView) findViewById(R.id.iv_unlock);
        optionIcon = (ImageView) findViewById(R.id.iv_option);
        optionIcon.setOnClickListener(this);

        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
        chargeTimeLayout = (LinearLayout) findViewById(R.id.ll_charge_time);
        chargeHourText = (TextView) findViewById(R.id.tv_charge_time_hour);
        chargeMinText = (TextView) findViewById(R.id.tv_charge_time_min);
        chargeSpeedBar = (ProgressBar) findViewById(R.id.pb_charge_speed);
        chargeContinuousBar = (ProgressBar) findViewById(R.id.pb_charge_continuous);
        chargeTrickleBar = (ProgressBar) findViewById(R.id.pb_charge_trickle);

        progressSpeedBar = (ProgressBar) findViewById(R.id.pb_progress_speed);
        progressContinuousBar = (ProgressBar) findViewById(R.id.pb_progress_continuous);
        progressTrickleBar = (ProgressBar) findViewById(R.id.pb_progress_trickle);


        shrinkAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scrollView.setOnTouchListener(new LockScreenTouchListener(this));
        // Pulses the unlock icon between 80% and 20% opacity, 1.5 s each way, reversing without
        // end. It runs from onResume until onStop clears it.
        blinkAnimation = new AlphaAnimation(0.8f, 0.2f);
        blinkAnimation.setDuration(1500);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);

        adContainer = (CardView) findViewById(R.id.adViewContainer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clock ticking and the blink run from onResume until onStop.
        clock.startTicking();
        unlockIcon.startAnimation(blinkAnimation);
        Log.i(LVT_TAG, "onResume" + this + " onResume");

    }

    @Override
    protected void onStop() {
        super.onStop();
        clock.stopTicking();
        Log.i(LVT_TAG, "onStop" + this);
        unlockIcon.clearAnimation();
    }

    @Override
    protected void onDestroy() {
        Log.i(LVT_TAG, "onDestory" + this);
        // The receiver is unregistered first, so no battery intent arrives while the views are
        // being torn down.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        handler.removeCallbacksAndMessages(null);
        if (popupWindow != null)
            popupWindow.dismiss();
        adContainer.removeAllViews();
        // Swapping in an empty View and nulling rootLayout and powerEstimator drops this
        // activity's hold on the layout tree and the estimator before the explicit GC request.
        setContentView(new View(this));
        rootLayout = null;
        powerEstimator = null;
        System.gc();
        super.onDestroy();
    }

    /**
     * FLAG_SHOW_WHEN_LOCKED puts the window above the keyguard, FLAG_DISMISS_KEYGUARD dismisses a
     * non-secure keyguard, and FLAG_FULLSCREEN hides the status bar.
     */
    public void setWindowFlags() {
        final Window window = getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_option:
                showOptionsPopup(v);
                break;
            case R.id.textview_extend_battery:
                com.flurry.android.FlurryAgent.logEvent("LockScreen_close");
                // Persists the off switch, broadcasts the lockscreen action with showLockScreen
                // set to false so any listener can react, and then closes.
                SettingsPrefs.putSettingBoolean(this, "showLockScreen", false);
                Intent intent = new Intent("com.velmetro.battery.lockscreen");
                intent.putExtra("showLockScreen", false);
                sendBroadcast(intent);
                finish();
                break;
            case R.id.textview_battery_repair:
                com.flurry.android.FlurryAgent.logEvent("LockScreen_Battery_check");
                Intent i = new Intent(this, CheckBatteryActivity.class);
                // The check screen is started in a new task, and this screen finishes straight
                // after.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
                break;
            default:
                break;
        }
    }


    private void showOptionsPopup(View anchor) {
        View popup = LayoutInflater.from(getBaseContext()).inflate(R.layout.popup_window, null);
        popup.findViewById(R.id.textview_extend_battery).setOnClickListener(this);
        popup.findViewById(R.id.textview_battery_repair).setOnClickListener(this);
        // The last argument true makes the popup focusable; a new popup replaces the field each
        // time the icon is tapped.
        popupWindow = new PopupWindow(popup,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.lock_screen_popup_bg));

        // 获取anchor的左上角在屏幕上的位置
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // 需要先测量PopupWindow还未弹出时的宽高

        popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The x formula puts the popup's right edge at the anchor's horizontal centre. With the
        // anchor at x 900, width 96, and a popup 400 wide, x = 900 − 400 + 48 = 548, so the right
        // edge sits at 948. y is the anchor's bottom plus 2 dp.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - popup.getMeasuredWidth() + anchor.getWidth() / 2, location[1] + anchor.getHeight() + DensityUtils.dpToPx(this, 2));

    }

    @Override
    public void finish() {
        super.finish();
        Log.i(LVT_TAG, "on finish");
        adContainer.removeAllViews();
        // Passing 0 and 0 removes the exit transition, so the screen vanishes without animation;
        // the ad card is emptied here as well as in onDestroy.
        overridePendingTransition(0, 0);
    }

}
