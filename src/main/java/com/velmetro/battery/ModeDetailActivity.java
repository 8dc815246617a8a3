/*
 * Fills one read-only screen with the settings of the mode named by the intent extra. Built-in
 * modes pass fixed values, and mode 1 reads the stored snapshot. showMode turns each raw value
 * into text: brightness as a percent of 255 or auto, timeout as whole seconds or minutes, volume
 * as a percent or muted, and each switch as on, off or unchanged. The back arrow only finishes the
 * screen.
 */
package com.velmetro.battery;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

/**
 * Read-only list of what a built-in mode sets. The int extra "Mode" is 1 (the user's own settings,
 * the "DefaultMode" snapshot), 2 (normal), 3 (power saving) or 4 (extreme); 1 when absent.
 */
public class ModeDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Brightness value that stands for automatic brightness.
     */
    private static final int AUTO_BRIGHTNESS = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_detail);
        // Only API 19 exactly gets the padding.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            setupStatusBarPadding();
        }
        findViewById(R.id.iv_back).setOnClickListener(this);

        // The values are those of data/ModeSwitcher.java; null means the mode leaves it unchanged.
        switch (getIntent().getIntExtra("Mode", 1)) {
            // Brightness shows as auto, 60000 ms as 1 minute and volume as 60%; wifi, mobile data
            // and haptic show as unchanged, while bluetooth, gps and sync show as off.
            case 2:
                // applyNormalMode
                showMode(R.string.screen_mode_common, AUTO_BRIGHTNESS, 60000, 60, null, null, false,
                        false, false, null);
                break;
            // 76 of 255 shows as 30%, 30000 ms as 30 seconds, volume 0 as muted, and every switch
            // as off.
            case 3:
                // applyPowerSaveMode
                showMode(R.string.screen_mode_strict, 76, 30000, 0, false, false, false, false,
                        false, false);
                break;
            // 40 of 255 shows as 16% and 15000 ms as 15 seconds; volume is muted and every switch
            // is off.
            case 4:
                // applyExtremeSaveMode
                showMode(R.string.screen_mode_limit, 40, 15000, 0, false, false, false, false,
                        false, false);
                break;
            default:
                showDefaultMode();
        }
    }

    /**
     * Reads the snapshot as ModeSwitcher.applyFromPreferences does, with the same fallbacks.
     */
    private void showDefaultMode() {
        SharedPreferences preferences = getSharedPreferences("DefaultMode", MODE_PRIVATE);
        // Auto brightness wins over the stored level. With no snapshot saved, the fallbacks show
        // 128 as 50%, 30 seconds, 30% volume and every switch off.
        int brightness = preferences.getBoolean("autoBrightnessEnable", false) ? AUTO_BRIGHTNESS
                : preferences.getInt("screenBrightness", 128);
        showMode(R.string.screen_mode_default, brightness,
                preferences.getInt("screentimeout", 30000),
                preferences.getInt("audioValue", 30),
                preferences.getBoolean("wifiConnected", false),
                preferences.getBoolean("mobileNetworkConnected", false),
                preferences.getBoolean("blueToothEnable", false),
                preferences.getBoolean("gpsEnable", false),
                preferences.getBoolean("autoSyncEnable", false),
                preferences.getBoolean("hapticFeedbackEnable", false));
        // Only the snapshot view shows this note.
        findViewById(R.id.tv_detail_note).setVisibility(View.VISIBLE);
    }

    /**
     * brightness is a level of 0 to 255 or AUTO_BRIGHTNESS; volume is a percent of the maximum.
     */
    private void showMode(int title, int brightness, int timeoutMs, int volumePercent, Boolean wifi,
                          Boolean mobileData, Boolean bluetooth, Boolean gps, Boolean sync,
                          Boolean haptic) {
        ((TextView) findViewById(R.id.tv_detail_title)).setText(title);
        // Rounds to the nearest percent: 128 gives 50.2, shown as 50%.
        setValue(R.id.tv_detail_brightness, brightness == AUTO_BRIGHTNESS
                ? getString(R.string.screen_value_auto)
                : getString(R.string.screen_value_percent, Math.round(brightness * 100f / 255)));
        // Integer division truncates: 90000 ms shows as 1 minute, and 59999 ms as 59 seconds.
        setValue(R.id.tv_detail_timeout, timeoutMs < 60000
                ? getString(R.string.screen_value_seconds, timeoutMs / 1000)
                : getString(R.string.screen_value_minutes, timeoutMs / 60000));
        // A volume of 0 shows as muted, not as 0%.
        setValue(R.id.tv_detail_volume, volumePercent == 0
                ? getString(R.string.screen_value_muted)
                : getString(R.string.screen_value_percent, volumePercent));
        setValue(R.id.tv_detail_wifi, onOff(wifi));
        setValue(R.id.tv_detail_mobile_data, onOff(mobileData));
        setValue(R.id.tv_detail_bluetooth, onOff(bluetooth));
        setValue(R.id.tv_detail_gps, onOff(gps));
        setValue(R.id.tv_detail_sync, onOff(sync));
        setValue(R.id.tv_detail_haptic, onOff(haptic));
    }

    private String onOff(Boolean on) {
        // null comes from the normal mode for settings it leaves alone, so it shows as unchanged
        // rather than off.
        if (on == null) {
            return getString(R.string.screen_value_unchanged);
        }
        return getString(on ? R.string.screen_value_on : R.string.screen_value_off);
    }

    private void setValue(int id, String value) {
        ((TextView) findViewById(id)).setText(value);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
