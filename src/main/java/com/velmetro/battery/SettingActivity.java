/*
 * Lets the user toggle seven stored flags and ask for an update check. Each switch carries its
 * index into the parallel arrays as its tag, so a single listener finds the key and the action for
 * any switch. The started flag and progressDialog are shared with the check task, which shows and
 * reports through them.
 */
package com.velmetro.battery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.data.prefs.SettingsPrefs;

/**
 * Settings screen. Each switch writes its "battery_setting" key and broadcasts the new value, with
 * an extra of the same name, to BatteryStateReceiver and the other listeners of that action.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    // The three arrays run in step. Keys and actions are spelled as their readers expect,
    // "notifycation", "fullcharg" and "fullChargNotify" included.
    private static final int[] SWITCH_IDS = {R.id.sc_show_notify, R.id.sc_low_power_notify,
            R.id.sc_high_temp_notify, R.id.sc_full_charge_notify, R.id.sc_audio_notify,
            R.id.sc_temp_unit, R.id.sc_lock_screen};
    /**
     * Index i of all three arrays belongs to the same switch. A new switch needs an entry at the
     * same index in each array, or onCheckedChanged reads past the end or pairs a key with the
     * wrong action.
     */
    private static final String[] KEYS = {"showNotify", "lowPowerNotify", "highTempNotify",
            "fullChargNotify", "audioNotify", "tempUnit", "showLockScreen"};
    private static final String[] ACTIONS = {"com.velmetro.battery.show.notifycation",
            "com.velmetro.battery.lowpower.prompt", "com.velmetro.battery.hightemp.prompt",
            "com.velmetro.battery.fullcharg.prompt", "com.velmetro.battery.audioNotify",
            "com.velmetro.battery.temp.unit", "com.velmetro.battery.lockscreen"};

    /**
     * Shown and dismissed by SettingVersionCheckTask.
     */
    ProgressDialog progressDialog;
    /**
     * True between onStart and onStop; SettingVersionCheckTask reports its result only then.
     */
    boolean isStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Only API 19 exactly gets the padding.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            setupStatusBarPadding();
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_check_update).setOnClickListener(this);

        // Each switch starts from its stored value; the listener comes after, so this sends
        // nothing.
        for (int i = 0; i < SWITCH_IDS.length; i++) {
            CompoundButton button = (CompoundButton) findViewById(SWITCH_IDS[i]);
            button.setChecked(SettingsPrefs.getSettingBoolean(this, KEYS[i]));
            // The index goes in the tag, boxed as an Integer, and onCheckedChanged unboxes it.
            button.setTag(i);
            button.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Every button with this listener got its tag in onCreate, so the cast always finds an
        // Integer.
        int i = (Integer) button.getTag();
        // Example: turning on the full-charge switch stores fullChargNotify as true, then sends
        // the fullcharg action with the extra fullChargNotify=true.
        SettingsPrefs.putSettingBoolean(this, KEYS[i], isChecked);
        sendBroadcast(new Intent(ACTIONS[i]).putExtra(KEYS[i], isChecked));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_check_update:
                // Each tap starts a new check. The task reports back through progressDialog and
                // isStarted.
                new SettingVersionCheckTask(this).execute();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    protected void onDestroy() {
        // A check still running would otherwise leave its dialog attached to a dead window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
