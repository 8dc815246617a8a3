/*
 * An image button that steps through four screen brightness modes and keeps its icon in line with
 * them. mode holds the current step (0 automatic, 1 to 3 fixed levels). cycleBrightness advances
 * mode and writes the choice to DeviceSettings. syncFromSettings only reads DeviceSettings back to
 * pick the mode and icon. Calling syncFromSettings first makes the next cycle continue from the
 * device's real state; otherwise mode starts at 0.
 */
package com.velmetro.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import cm.du.go.battery.doctor.R;
import com.velmetro.battery.data.prefs.DeviceSettings;
import com.velmetro.battery.util.ui.ToastUtil;

public class BrightnessImageButton extends ImageButton {
    private int mode;
    private int brightness;
    private DeviceSettings brightnessSettings;

    public BrightnessImageButton(Context context) {
        this(context, null);
    }

    public BrightnessImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        brightnessSettings = DeviceSettings.getInstance(context);
    }

    /**
     * Advances mode by one and wraps with modulo 4, so the order is 0, 1, 2, 3, 0; from a fresh
     * view the first call lands on mode 1 and writes 40. Mode 0 only switches automatic brightness
     * on and leaves the brightness field as it was; cases 0 to 3 each set the icon and the toast
     * text.
     */
    public void cycleBrightness() {
        int textRes = -1;
        mode = (mode + 1) % 4;
        int icon;
        switch (mode) {
            case 0:
                // auto mode
                icon = R.drawable.brightness_auto;
                brightnessSettings.setAutoBrightness(true);
                textRes = R.string.bright_aut0;
                break;
            case 1:
                icon = R.drawable.brightness_15;
                brightness = 40;
                brightnessSettings.setScreenBrightness(brightness);
                textRes = R.string.bright_15;
                break;
            case 2:
                icon = R.drawable.brightness_50;
                brightness = 128;
                brightnessSettings.setScreenBrightness(brightness);
                textRes = R.string.bright_50;
                break;
            case 3:
                icon = R.drawable.brightness_100;
                brightness = 255;
                brightnessSettings.setScreenBrightness(brightness);
                textRes = R.string.bright_100;
                break;
            default:
                icon = -1;
                break;
        }
        setImageResource(icon);
        ToastUtil.showToast(getContext(), textRes);
    }


    /**
     * Update the mode and icon according to the current brightness settings
     */
    public void syncFromSettings() {
        boolean isBrightnessAuto = brightnessSettings.isAutoBrightnessEnabled();
        int currentValue = brightnessSettings.getScreenBrightness();
        // Automatic brightness wins over the stored value. Otherwise a value of 40 or less gives
        // mode 1, 41 to 128 gives mode 2, and anything higher gives mode 3. For example, 100 gives
        // mode 2, so the next cycleBrightness moves to 255. No toast is shown here.
        if (isBrightnessAuto) {
            mode = 0;
            setImageResource(R.drawable.brightness_auto);
        } else {
            if (currentValue <= 40) {
                mode = 1;
                brightness = 40;
                setImageResource(R.drawable.brightness_15);
            } else if (currentValue <= 128) {
                mode = 2;
                brightness = 180;
                setImageResource(R.drawable.brightness_50);
            } else {
                mode = 3;
                brightness = 255;
                setImageResource(R.drawable.brightness_100);
            }
        }
    }
}
