/*
 * Shows a battery clean-up screen. On entry it either reports that a clean ran recently, or hands
 * a RunningAppLoadTask, built with this activity, to the shared background executor.
 * runCleanAnimation later turns scanCount into an extended-time message, stores it, fades out the
 * clean layout while the finish panel slides in, and records the clean time. Rows offer to switch
 * off Bluetooth and GPS or to lower brightness and screen timeout through DeviceSettings. Two
 * native ad cards sit on the same screen.
 */
package com.velmetro.battery;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.ads.NativeAdViewLayout;
import com.velmetro.battery.appinfo.AppInfo;
import com.velmetro.battery.data.prefs.DeviceSettings;
import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.util.ui.DensityUtils;
import com.velmetro.battery.view.animation.RecyclerItemAnimator;

import java.util.ArrayList;
import java.util.List;

public class CleanRunningAppActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Resource strings are cached in bindViews so that runCleanAnimation can build its message
     * from them.
     */
    private String extendedTimeText, hourText, minuteText;
    CardView adContainer, adContainer2;
    /**
     * The handler is bound to this activity, and all of its pending messages and callbacks are
     * cleared in onDestroy.
     */
    Handler handler = new CleanRunningAppHandler(this);
    View cleanLayout, finishLayout;
    private View cleanFinishTopView, finishIconView;
    TextView finishText;
    private TextView batteryCheckButton;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private AnimationSet fadeOutAnimation, finishAnimation;
    LayoutInflater inflater;
    RunningAppAdapter adapter;
    List<AppInfo> cleanableApps;
    List<AppInfo> apps = new ArrayList<>();
    /**
     * visible is true between onStart and onStop. optimized holds the isRecentlyCleaned result,
     * read once in onCreate, and decides whether the scan runs at all.
     */
    private boolean visible, optimized;
    private View bluetoothRow, brightnessRow, gpsRow, timeoutRow;
    private TextView closeBluetoothText, closeGpsText, adjustBrightnessText, adjustTimeoutText;
    private DeviceSettings deviceSettings;
    /**
     * columnCount is the grid span from computeColumnCount. Each unit of scanCount is worth three
     * minutes in runCleanAnimation.
     */
    int columnCount, scanCount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clean_running_app);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            setupStatusBarPadding();
        }
        optimized = SettingsPrefs.isRecentlyCleaned(getApplicationContext());
        bindViews();
        hideUnavailableOptions();

        // After a recent clean no scan runs: the clean layout is removed and the finish panel
        // shows a fixed status string, so no time gain is computed on this path.
        if (optimized) {
            cleanLayout.setVisibility(View.GONE);
            finishText.setText(R.string.optimized_to_super_power_status);
            finishLayout.setVisibility(View.VISIBLE);
            finishText.setVisibility(View.VISIBLE);
        } else {
            // The load runs off the main thread and is given the activity itself.
            BatteryApplication.backgroundExecutor.execute(new RunningAppLoadTask(this));
        }
    }

    /**
     * Each threshold equals the value the matching click writes (brightness 128, timeout 30000
     * ms), so those rows appear only when tapping them would lower the setting. The GPS and
     * Bluetooth rows appear only while that radio is on.
     */
    private void hideUnavailableOptions() {
        // The instance is kept in a field because onClick writes settings through it later.
        deviceSettings = DeviceSettings.getInstance(getApplicationContext());

        if (deviceSettings.getScreenBrightness() < 128) { // if screen brightness already lower than
            // recommend, hide this option
            brightnessRow.setVisibility(View.GONE);
        }

        if (deviceSettings.getScreenOffTimeout() <= 30000) { // same to timeout
            timeoutRow.setVisibility(View.GONE);
        }

        if (!deviceSettings.isGpsEnabled()) {
            gpsRow.setVisibility(View.GONE);
        }

        if (!deviceSettings.isBluetoothEnabled()) {
            bluetoothRow.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after layout, because finishAnimation starts from the recycler's current height.
     * runCleanAnimation rebuilds both sets on each call.
     */
    private void buildAnimations() {
        fadeOutAnimation = new AnimationSet(true);
        fadeOutAnimation.addAnimation(new AlphaAnimation(1f, 0f));
        fadeOutAnimation.setDuration(250);
        // A 250 ms fade to fully transparent for the clean layout; what happens when it ends is
        // left to HideViewListener.
        fadeOutAnimation.setAnimationListener(new HideViewListener(this));

        // Flips the finish icon about its vertical axis, from 180 degrees back to 0, over 600 ms.
        // It is not started here but handed to the listener.
        ObjectAnimator rotationEffect = ObjectAnimator.ofFloat(finishIconView, "rotationY", 180f, 0f)
                .setDuration(600);

        // Starts two of its own widths to the right and slides back into place. The 500 ms start
        // offset and overshoot tension 1 give a delayed bounce. It is also only passed to the
        // listener.
        TranslateAnimation bounceBackAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        bounceBackAnimation.setDuration(550);
        bounceBackAnimation.setStartOffset(500);
        bounceBackAnimation.setInterpolator(new OvershootInterpolator(1f));

        finishAnimation = new AnimationSet(true);
        finishAnimation.addAnimation(new AlphaAnimation(0.3f, 1f));
        // The from-Y equals the grid's height, so the panel starts shifted down by that much and
        // slides up to its place while fading from 30% to full opacity.
        finishAnimation.addAnimation(new TranslateAnimation(0f, 0f, recyclerView.getHeight(), 0f));
        finishAnimation.setDuration(350);
        finishAnimation.setAnimationListener(new CleanAnimationListener(this, rotationEffect, bounceBackAnimation));
    }

    private void bindViews() {
        adContainer = (CardView) findViewById(R.id.ad_container);
        adContainer2 = (CardView) findViewById(R.id.ad_container2);


        Resources r = getResources();
        extendedTimeText = r.getString(R.string.extended_time);
        hourText = r.getString(R.string.hour);
        minuteText = r.getString(R.string.minute);

        // close button
        findViewById(R.id.iv_back).setOnClickListener(this);

        bluetoothRow = findViewById(R.id.rl_bluetooth);
        brightnessRow = findViewById(R.id.rl_brightness);
        gpsRow = findViewById(R.id.rl_gps);
        timeoutRow = findViewById(R.id.rl_timeout);

        closeBluetoothText = (TextView) findViewById(R.id.tv_close_bluetooth);
        closeGpsText = (TextView) findViewById(R.id.tv_close_gps);
        adjustBrightnessText = (TextView) findViewById(R.id.tv_adjust_brightness);
        adjustTimeoutText = (TextView) findViewById(R.id.tv_adjust_timeout);

        closeBluetoothText.setOnClickListener(this);
        closeGpsText.setOnClickListener(this);
        adjustBrightnessText.setOnClickListener(this);
        adjustTimeoutText.setOnClickListener(this);

        batteryCheckButton = (TextView) findViewById(R.id.tv_battery_check);
        batteryCheckButton.setOnClickListener(this);

        cleanLayout = findViewById(R.id.ll_clean);
        finishLayout = findViewById(R.id.ll_clean_finish);

        cleanFinishTopView = findViewById(R.id.ll_clean_finish_top);
        finishIconView = findViewById(R.id.iv_clean_finish);
        finishText = (TextView) findViewById(R.id.tv_clean_finish);
        inflater = LayoutInflater.from(getApplicationContext());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        setupRecycler();

        // Each ad card is made visible at once only if its layout reports a successful load when
        // constructed. Otherwise the card keeps the visibility its layout sets, and the listener,
        // built with this activity, is what remains attached.
        NativeAdViewLayout mAdsLayout = new NativeAdViewLayout(this, 5, "YOUR_FB_PLACEMENT_ID_CLEARFINISH", 20 * 60 * 1000, new CleanRunningTopAdListener(this));
        adContainer.addView(mAdsLayout);
        if (mAdsLayout.getIsLoadSuccessed()) {
            adContainer.setVisibility(View.VISIBLE);
        }
        NativeAdViewLayout mAdsLayout2 = new NativeAdViewLayout(this, 5, "YOUR_FB_PLACEMENT_ID_CLEARFINISH2", 20 * 60 * 1000, new CleanRunningBottomAdListener(this));
        adContainer2.addView(mAdsLayout2);
        if (mAdsLayout2.getIsLoadSuccessed()) {
            adContainer2.setVisibility(View.VISIBLE);
        }

    }

    private void setupRecycler() {
        columnCount = computeColumnCount();
        layoutManager = new GridLayoutManager(this, columnCount);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RunningAppAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new RecyclerItemAnimator());
    }

    /**
     * Integer division of the usable width (screen minus 16 dp) by a 56 dp cell. At density 3, a
     * 1080 px screen gives (1080 − 48) / 168 = 6 columns, and the remainder is dropped.
     */
    private int computeColumnCount() {
        return (DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 16))
                / DensityUtils.dpToPx(this, 56);
    }

    /**
     * Each scan unit counts as 3 minutes. The total is saved before it is split into hours plus
     * remaining minutes. For example, scanCount 25 gives 75, which is stored as 75 and shown as
     * the prefix, then 1 with the hour text, then 15 with the minute text.
     */
    final void runCleanAnimation() {
        buildAnimations();
        int extendedMin = scanCount * 3;
        SettingsPrefs.setSavedMin(getApplicationContext(), extendedMin);

        int extendedHour = extendedMin / 60;

        StringBuilder sb = new StringBuilder();
        sb.append(extendedTimeText);

        // Zero parts are left out: 60 minutes shows only the hour part, and scanCount 0 leaves
        // just the prefix.
        if (extendedHour > 0) {
            sb.append(extendedHour);
            sb.append(hourText);
            extendedMin -= (extendedHour * 60);
        }

        if (extendedMin > 0) {
            sb.append(extendedMin);
            sb.append(minuteText);
        }

        finishText.setText(sb.toString());

        // Both animations start together, so the finish panel slides in while the clean layout
        // fades out.
        finishLayout.startAnimation(finishAnimation);
        cleanLayout.startAnimation(fadeOutAnimation);
        SettingsPrefs.recordCleanTime(getApplicationContext());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The Bluetooth and GPS buttons are disabled after one tap. The brightness and timeout
            // buttons stay enabled, so tapping them again writes the same value again.
            case R.id.tv_close_bluetooth:
                deviceSettings.setBluetoothEnabled(false);
                closeBluetoothText.setBackgroundResource(R.drawable.bt_green_bg);
                closeBluetoothText.setText(R.string.options_closed);
                closeBluetoothText.setEnabled(false);
                break;
            case R.id.tv_close_gps:
                deviceSettings.setGpsEnabled(false, true);
                closeGpsText.setBackgroundResource(R.drawable.bt_green_bg);
                closeGpsText.setText(R.string.options_closed);
                closeGpsText.setEnabled(false);
                break;
            case R.id.tv_adjust_brightness:
                deviceSettings.setScreenBrightness(128);
                adjustBrightnessText.setBackgroundResource(R.drawable.bt_green_bg);
                adjustBrightnessText.setText(R.string.options_optimized);
                break;
            case R.id.tv_adjust_timeout:
                // 30000 ms is 30 seconds, the same bound that hideUnavailableOptions checks.
                deviceSettings.setScreenOffTimeout(30000);
                adjustTimeoutText.setBackgroundResource(R.drawable.bt_green_bg);
                adjustTimeoutText.setText(R.string.options_optimized);
                break;
            case R.id.tv_battery_check:
                // Forwards technology and capacity from this activity's own intent. Capacity falls
                // back to 1000 when absent, and technology to null.
                Intent i = new Intent(this, CheckBatteryActivity.class);
                i.putExtra("technology", getIntent().getStringExtra("technology"));
                i.putExtra("capacity", getIntent().getIntExtra("capacity", 1000));
                startActivity(i);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        visible = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        visible = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ad views are removed and queued handler messages dropped, so nothing already posted is
        // delivered to the destroyed activity.
        adContainer2.removeAllViews();
        adContainer.removeAllViews();
        handler.removeCallbacksAndMessages(null);
    }
}
