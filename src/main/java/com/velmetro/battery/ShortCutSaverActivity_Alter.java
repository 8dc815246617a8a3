/*
 * Shortcut screen that animates the app power list through a grid and then shows the time saved.
 * onCreate either shows the recent result at once or loads the list on a background thread.
 * CleanHandler then drives the animation, moving pendingApps into shownApps, which AppListAdapter
 * draws. Finally it calls showCleanResult.
 */
package com.velmetro.battery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.appinfo.AppInfo;
import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.util.ui.DensityUtils;
import com.velmetro.battery.view.AppPushView;
import com.velmetro.battery.view.animation.RecyclerItemAnimator;

import java.util.ArrayList;
import java.util.List;

public class ShortCutSaverActivity_Alter extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    private RecyclerView appList;
    /**
     * Number of grid columns; CleanHandler also removes this many items per step.
     */
    int columnCount;
    private GridLayoutManager layoutManager;
    /**
     * Filled by LoadAppsTask and emptied one item at a time by CleanHandler.
     */
    List<AppInfo> pendingApps;
    private ImageView rotateIcon;
    private ImageView finishIcon;
    private LinearLayout upperContainer;
    private LinearLayout saveResultContainer;
    private View underline;
    private AppPushView promotionView;
    private ImageView settingIcon;
    AppListAdapter adapter;
    private RotateAnimation rotateAnimation;
    private boolean isOptimized;
    private String extendedTimeText;
    private String hourText;
    private String minuteText;
    /**
     * Original size of pendingApps, kept because the list is empty by the time the result is
     * shown.
     */
    int pendingCount;

    /**
     * Asks the launcher for a home screen shortcut named by R.string.optimize that opens this
     * activity.
     */
    public static void installShortcut(Context context) {

        Resources res = context.getResources();
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClassName(context, ShortCutSaverActivity_Alter.class.getName());
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // "duplicate" false asks the launcher not to add a second copy of an existing shortcut.
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                res.getString(R.string.optimize));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, BitmapFactory.decodeResource(res, R.mipmap.short_icon));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the screen opens with no transition animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_cut_saver_activity__alter);
        initRecyclerView();
        initViews();
        // When a clean was recent, the grid is hidden and the optimized message shows at once,
        // with no loading. A tap outside or on the upper area then closes the screen.
        isOptimized = SettingsPrefs.isRecentlyCleaned(getApplicationContext());
        if (isOptimized) {
            appList.setVisibility(View.INVISIBLE);
            promotionView.setCleanResult(R.string.optimized_to_super_power_status);
            promotionView.setVisibility(View.VISIBLE);
            setFinishOnTouchOutside(true);
            upperContainer.setOnClickListener(this);
        } else {
            // The list is loaded off the main thread; LoadAppsTask hands control back through
            // message 0.
            BatteryApplication.backgroundExecutor.execute(new LoadAppsTask(this));
        }
        com.flurry.android.FlurryAgent.logEvent("shortcut_clean_activity");
    }

    private void initRecyclerView() {
        appList = (RecyclerView) findViewById(R.id.recyclerView);
        // Worked out before the GridLayoutManager is built, since the span count is fixed there.
        columnCount = calculateColumnCount();
        layoutManager = new GridLayoutManager(this, columnCount);
        appList.setLayoutManager(layoutManager);
        adapter = new AppListAdapter(this);
        appList.setAdapter(adapter);
        appList.setItemAnimator(new RecyclerItemAnimator());
    }

    private void initViews() {
        promotionView = (AppPushView) findViewById(R.id.promotion_container);
        saveResultContainer = (LinearLayout) findViewById(R.id.save_result_container);
        underline = findViewById(R.id.underline);
        rotateIcon = (ImageView) findViewById(R.id.iv_save_rotate);
        finishIcon = (ImageView) findViewById(R.id.iv_clean_finish);
        upperContainer = (LinearLayout) findViewById(R.id.upper_container);
        settingIcon = (ImageView) findViewById(R.id.shortcut_setting);
        Resources resources = getResources();
        extendedTimeText = resources.getString(R.string.extended_time);
        hourText = resources.getString(R.string.hour);
        minuteText = resources.getString(R.string.minute);
        settingIcon.setOnClickListener(this);
    }

    private int calculateColumnCount() {
        // Screen width less 16 dp of padding, divided by 56 dp per cell, using integer division.
        // If dpToPx gives 48 and 168 on a 1080 px screen, (1080 - 48) / 168 = 6 columns.
        return (DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 16.0F))
                / DensityUtils.dpToPx(this, 56.0F);
    }

    /**
     * Created during construction on the thread that builds the activity, so its messages run on
     * that thread.
     */
    Handler handler = new CleanHandler(this);

    private int estimateAnimationDuration() {
        // Matches CleanHandler's timing: 150 ms pause, 60 ms per insert, and 400 ms per full row
        // removed. With 10 apps and 5 columns that is 150 + 600 + 800 = 1550 ms.
        if (pendingApps == null || pendingApps.size() <= 0) {
            return 0;
        }
        return 150 + 60 * pendingApps.size() + 400 * (pendingApps.size() / columnCount);
    }

    /**
     * Apps currently shown in the grid, read directly by AppListAdapter.
     */
    List<AppInfo> shownApps = new ArrayList<>();
    final void startRotateAnimation(){
        // Ten full turns about the icon's centre, slowed toward the end by the decelerate
        // interpolator.
        rotateAnimation = new RotateAnimation(0f, 360f * 10, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        // Called while pendingApps is still full, so the estimate covers every app.
        rotateAnimation.setDuration(estimateAnimationDuration());
        rotateIcon.startAnimation(rotateAnimation);
    }

    final void showCleanResult() {
        // Each app counts as 3 minutes saved; 25 apps give 75 minutes.
        int extendedMin = pendingCount * 3;
        SettingsPrefs.setSavedMin(getApplicationContext(), extendedMin);
        int extendedHour = extendedMin / 60;
        // 75 minutes becomes 1 hour and 15 remaining minutes. A zero part is left out, so 60
        // minutes shows only the hour.
        int remainedMin = extendedMin - extendedHour * 60;
        StringBuilder builder = new StringBuilder();
        builder.append(extendedTimeText);
        if (extendedHour > 0) {
            builder.append(extendedHour).append(hourText);
        }
        if (remainedMin > 0) {
            builder.append(remainedMin).append(minuteText);
        }
        appList.setVisibility(View.INVISIBLE);
        promotionView.setCleanResultString(builder.toString());
        promotionView.setVisibility(View.VISIBLE);
        // Recording the clean time is what later lets onCreate skip straight to the result and
        // BatteryCoreCallback delay its clean reminder.
        SettingsPrefs.recordCleanTime(getApplicationContext());
        // From here a tap outside the window or on the upper area closes the screen.
        setFinishOnTouchOutside(true);
        upperContainer.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upper_container:
                onBackPressed();
                break;
            case R.id.shortcut_setting:
                // Finishes this screen before opening MainActivity in a new task.
                finish();
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Cancels the closing animation, matching the one skipped when the screen opens.
        overridePendingTransition(0, 0);
    }
}
