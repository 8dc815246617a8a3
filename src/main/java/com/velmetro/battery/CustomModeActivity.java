/*
 * Creates or edits one CustomMode record through a DAO session. If a mode arrives in the
 * "CustomMode" extra, its values fill the form, Done updates it and Delete removes it. Without
 * one, Done inserts a new record and Delete does nothing. Done and Delete return the mode in that
 * same extra, with result code 1 for insert, 2 for update and 3 for delete, so the caller can tell
 * which happened. loadData must run before bindViews, which reads the loaded mode.
 */
package com.velmetro.battery;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.dao.CustomMode;
import com.velmetro.battery.dao.CustomModeDao;
import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.util.ui.ToastUtil;

public class CustomModeActivity extends BaseActivity implements View.OnClickListener {
    private CustomModeDao customModeDao;
    private AppCompatEditText nameEdit;
    private SwitchCompat bluetoothSwitch;
    private SwitchCompat gpsSwitch;
    private SwitchCompat wifiSwitch;
    private SwitchCompat synchronousSwitch;
    private SwitchCompat mobileNetSwitch;
    private SwitchCompat hapticSwitch;

    private AppCompatSpinner brightnessSpinner;
    private AppCompatSpinner timeoutSpinner;
    private AppCompatSpinner ringerSpinner;
    private CustomMode customMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_mode);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            setupStatusBarPadding();
        }
        loadData();
        bindViews();
    }

    private void loadData() {
        // Each activity instance opens its own session for reading and writing modes.
        customModeDao = BatteryApplication.getDaoMaster().newSession().getCustomModeDao();
        customMode = getIntent().getParcelableExtra("CustomMode");
    }

    private void bindViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);
        findViewById(R.id.iv_done).setOnClickListener(this);

        nameEdit = (AppCompatEditText) findViewById(R.id.et_name);

        brightnessSpinner = (AppCompatSpinner) findViewById(R.id.spinner_brightness);
        timeoutSpinner = (AppCompatSpinner) findViewById(R.id.spinner_timeout);
        ringerSpinner = (AppCompatSpinner) findViewById(R.id.spinner_ringer);

        bluetoothSwitch = (SwitchCompat) findViewById(R.id.sc_bluetooth);
        gpsSwitch = (SwitchCompat) findViewById(R.id.sc_gps);
        wifiSwitch = (SwitchCompat) findViewById(R.id.sc_wifi);
        synchronousSwitch = (SwitchCompat) findViewById(R.id.sc_synchronous);
        mobileNetSwitch = (SwitchCompat) findViewById(R.id.sc_mobile_net);
        hapticSwitch = (SwitchCompat) findViewById(R.id.sc_haptic_feedback);

        if (customMode != null) {
            nameEdit.setText(customMode.getName());
            // Spinners hold list positions, not raw values. The stored brightness, timeout and
            // ringer numbers are indexes into each spinner's entries, and saveMode reads them back
            // the same way.
            brightnessSpinner.setSelection(customMode.getBrightness());
            timeoutSpinner.setSelection(customMode.getTimeout());
            ringerSpinner.setSelection(customMode.getRinger());
            bluetoothSwitch.setChecked(customMode.getBluetooth());
            gpsSwitch.setChecked(customMode.getGps());
            wifiSwitch.setChecked(customMode.getWifi());
            synchronousSwitch.setChecked(customMode.getSync());
            mobileNetSwitch.setChecked(customMode.getGprs());
            hapticSwitch.setChecked(customMode.getHaptic());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete:
                if (customMode != null) {
                    // The mode whose id is stored in SettingsPrefs is the one in use and cannot be
                    // deleted. The user gets a toast instead and the screen stays open.
                    long id = SettingsPrefs.getCustomModeId(getApplicationContext());
                    if (id == customMode.getId()) {
                        ToastUtil.showToast(getApplicationContext(), R.string.cannot_del_using_mode);
                    } else {
                        customModeDao.deleteByKey(customMode.getId());
                        Intent i = new Intent();
                        i.putExtra("CustomMode", customMode);
                        // Result code 3 marks a deletion. The extra carries the deleted mode so
                        // the caller can identify which one is gone.
                        setResult(3, i);
                        finish();
                    }
                }
                break;
            case R.id.iv_done:
                // saveMode sets the result before finish is called; the result must be set before
                // finish to reach the caller.
                saveMode();
                finish();
                break;
        }
    }

    private void saveMode() {
        Intent i = new Intent();

        String modeName = nameEdit.getEditableText().toString();
        // TextUtils.isEmpty covers both null and "", so a saved mode always gets a name, falling
        // back to the default custom mode string.
        if (TextUtils.isEmpty(modeName)) {
            modeName = getResources().getString(R.string.custom_mode);
        }
        int brightness = brightnessSpinner.getSelectedItemPosition();
        int timeout = timeoutSpinner.getSelectedItemPosition();
        int ringer = ringerSpinner.getSelectedItemPosition();
        boolean bluetooth = bluetoothSwitch.isChecked();
        boolean gps = gpsSwitch.isChecked();
        boolean wifi = wifiSwitch.isChecked();
        boolean sync = synchronousSwitch.isChecked();
        boolean gprs = mobileNetSwitch.isChecked();
        boolean haptic = hapticSwitch.isChecked();

        // The id starts as null. For an edit, the existing id is copied in before update so the
        // same row is overwritten instead of a new one being added.
        CustomMode mode = new CustomMode(null, modeName, brightness, timeout, ringer, bluetooth, gps,
                wifi, sync, gprs, haptic);
        int result;
        if (customMode != null) {
            mode.setId(customMode.getId());
            customModeDao.update(mode);
            result = 2;
        } else {
            customModeDao.insert(mode);
            result = 1;
        }

        i.putExtra("CustomMode", mode);
        setResult(result, i);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
