/*
 * Shows a simulated battery check: a 25-second animator steps a percentage from 0 to 100 through
 * fixed keyframes and hands each value to CheckBatteryAnimatorListener, while a native ad loads
 * into a card. The control text acts on the state field: state 1 cancels the check and closes,
 * state 2 starts a repair sweep that runs once per entry in items, and any other value just
 * closes. state and items are package-visible, so the listener objects given this activity can
 * change them; this class only reads them.
 */
package com.velmetro.battery;

import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.ads.NativeAdViewLayout;
import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.util.ui.DensityUtils;
import com.velmetro.battery.view.CheckBatteryItemView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class CheckBatteryActivity extends BaseActivity implements View.OnClickListener {
    CardView cardContainer;
    int[] pointsArray = new int[3];
    int progressStep = 1;
    private ValueAnimator levelAnimator;
    private ValueAnimator repeatAnimator;
    TextView scoreText;
    TextView currentCheckText;
    TextView currentStatText;
    CheckBatteryItemView techItem;
    CheckBatteryItemView dischargeItem;
    CheckBatteryItemView circuitItem;
    CheckBatteryItemView electrolyteItem;
    CheckBatteryItemView activityItem;
    CheckBatteryItemView capacityItem;
    ArrayList<CheckBatteryItemView> items = new ArrayList<>();
    TextView controlText;
    ImageView scanImage;
    /**
     * Starts at 1 while the check runs, and onClick is the only place here that reads it.
     */
    int state = 1;
    Resources resources;
    boolean recentlyChecked;
    String technology;
    int capacity;
    AnimationSet scanAnimation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_battery);

        // Status bar padding is applied only on KitKat.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            setupStatusBarPadding();
        }

        recentlyChecked = SettingsPrefs.isRecentlyChecked(getApplicationContext());

        initViews();
        initAnimations();
    }

    private void initAnimations() {
        //percentage animation
        Keyframe kf0 = Keyframe.ofInt(0f, 0);
        Keyframe kf1 = Keyframe.ofInt(.05f, 15);
        Keyframe kf2 = Keyframe.ofInt(.15f, 35);
        Keyframe kf3 = Keyframe.ofInt(.45f, 45);
        Keyframe kf4 = Keyframe.ofInt(.60f, 65);
        Keyframe kf5 = Keyframe.ofInt(.65f, 65);
        Keyframe kf6 = Keyframe.ofInt(.75f, 85);
        Keyframe kf7 = Keyframe.ofInt(1f, 100);
        // The empty property name sets nothing on any object; listeners read the value through
        // getAnimatedValue.
        PropertyValuesHolder pvhLevel = PropertyValuesHolder.ofKeyframe("", kf0, kf1, kf2, kf3, kf4, kf5, kf6, kf7);
        levelAnimator = ValueAnimator.ofPropertyValuesHolder(pvhLevel);
        levelAnimator.setDuration(25000);
        levelAnimator.setInterpolator(new LinearInterpolator());
        levelAnimator.addUpdateListener(new CheckBatteryAnimatorListener(this));
        levelAnimator.setStartDelay(500);
        levelAnimator.start();

        //scan animation
        scanAnimation = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
        scanAnimation.addAnimation(alphaAnimation);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.2f, 1f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scanAnimation.addAnimation(scaleAnimation);
        scanAnimation.setInterpolator(new AccelerateInterpolator());
        scanAnimation.setDuration(300);

        //repair animation
        int scanRange = DensityUtils.getScanRange(this);
        // Sweeps out and back through set points: a range of 500 gives 0, 500, 100, 400, 0, and
        // REVERSE mode runs every second repeat backwards.
        repeatAnimator = ValueAnimator.ofInt(0, scanRange, (int) (scanRange * 0.2f), (int) (scanRange * 0.8f), 0);
        repeatAnimator.setDuration(4000);
        RepairAnimationListener repairAnimationListener = new RepairAnimationListener(this);
        repeatAnimator.addUpdateListener(repairAnimationListener);
        repeatAnimator.addListener(repairAnimationListener);
        repeatAnimator.setRepeatMode(ValueAnimator.REVERSE);

    }

    private void initViews() {
        //receive value
        Intent intent = getIntent();
        technology = intent.getStringExtra("technology");
        // capacity falls back to 1000 when the extra is absent, and technology is null when its
        // extra is absent.
        capacity = intent.getIntExtra("capacity", 1000);

        resources = getResources();
        scoreText = (TextView) findViewById(R.id.tv_score);
        currentCheckText = (TextView) findViewById(R.id.tv_current_check);
        currentStatText = (TextView) findViewById(R.id.tv_current_stat);
        techItem = (CheckBatteryItemView) findViewById(R.id.cbi_tech);
        dischargeItem = (CheckBatteryItemView) findViewById(R.id.cbi_discharge);
        circuitItem = (CheckBatteryItemView) findViewById(R.id.cbi_circuit);
        electrolyteItem = (CheckBatteryItemView) findViewById(R.id.cbi_electrolyte);
        activityItem = (CheckBatteryItemView) findViewById(R.id.cbi_activity);
        capacityItem = (CheckBatteryItemView) findViewById(R.id.cbi_capacity);
        controlText = (TextView) findViewById(R.id.tv_control);
        controlText.setOnClickListener(this);

        scanImage = (ImageView) findViewById(R.id.iv_scan);

        cardContainer = (CardView) findViewById(R.id.cardview_container);
        // The ad layout is given a refresh interval of 20 minutes, which is 1,200,000 ms as an
        // int.
        NativeAdViewLayout layout = new NativeAdViewLayout(this, 3, "YOUR_FB_PLACEMENT_ID_CHECK_BATTERY", (int) TimeUnit.MINUTES.toMillis(20), new CheckBatteryAdListener(this));
        cardContainer.addView(layout);
        // The card is shown here only when the ad has already loaded; otherwise it keeps the
        // visibility set in the layout.
        if (layout.getIsLoadSuccessed())
            cardContainer.setVisibility(View.VISIBLE);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_control:
                //cancel
                if (state == 1) {
                    //send value
                    com.flurry.android.FlurryAgent.logEvent("Battery_Repair_cancel");
                    // The animator is cancelled before finishing, so its listener gets no further
                    // updates.
                    levelAnimator.cancel();
                    finish();
                } else if (state == 2) {
                    //fix
                    startRepair();
                } else {
                    finish();
                }
                break;
            default:

                break;
        }

    }

    private void startRepair() {
        scanImage.setVisibility(View.VISIBLE);
        // The repeat count is one less than the number of items, so the sweep runs once per item:
        // 6 items give 5 repeats and 6 sweeps. With an empty list the count becomes -1, which is
        // ValueAnimator.INFINITE, and the sweep repeats without end.
        repeatAnimator.setRepeatCount(items.size() - 1);
        repeatAnimator.start();
        //send value
        com.flurry.android.FlurryAgent.logEvent("Battery_Repair_button");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a scan left unfinished, so it touches no views and records no check.
        levelAnimator.cancel();
        // Detaches the ad layout from the card as the activity is destroyed.
        cardContainer.removeAllViews();
    }
}
