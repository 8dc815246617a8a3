/*
 * Turns battery broadcasts and temperature-unit broadcasts into updates of the saver fragment's
 * views. A battery broadcast goes through handleBatteryIntent, which refreshes health, voltage and
 * temperature, recomputes usage time estimates only when the level changes, swaps the charging and
 * saver headers on charge-state transitions, and then hands the raw intent to both headers. The
 * last temperature is kept here so a unit change can redraw it without a new battery broadcast.
 * The receiver writes straight into the fragment's view fields, so those views must exist before
 * it is registered.
 */
package com.velmetro.battery.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.BatteryManager;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.util.ui.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class BatteryReceiver extends BroadcastReceiver {

	/**
	 * Last reading in degrees Celsius, already divided down from the broadcast's tenths; reused by
	 * updateTemperature on unit changes.
	 */
	private float temperature;
	/**
	 * Last charge state acted on; it starts false, so the headers are first swapped when a
	 * charging or full status is seen.
	 */
	private boolean charging;
	final BatterySaverFragment fragment;

	BatteryReceiver(BatterySaverFragment fragment){
		this.fragment = fragment;
		charging = false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			handleBatteryIntent(intent);
		} else if(action.equals("com.velmetro.battery.temp.unit")) {
			fragment.useFahrenheit = intent.getBooleanExtra("tempUnit", false);
			updateTemperature();
		}
	}

    private void handleBatteryIntent(Intent intent) {
        // A broadcast reporting no battery leaves every view untouched.
        if (!intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false)) {
            return;
        }

        int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int plugState = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

        // Raw value in tenths of a degree Celsius, e.g. 325 for 32.5 °C; updateHealth does the
        // conversion.
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        fragment.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

        updateHealth(voltage, temperature, health);

        // Estimates are recomputed only on a level change; lastLevel begins at the int default 0,
        // so a first broadcast reporting 0 does not trigger them.
        if (fragment.lastLevel != level) {
            fragment.lastLevel = level;
            updateTimeEstimates(level);
        }

        updateCharging(batteryStatus);

        fragment.saverHeader.onBatteryChanged(intent);
        fragment.chargingHeader.updateFromBattery(intent);
    }

    /**
     * Asks the estimator for seven per-usage durations at this level, writes each through
     * formatHours and turns the views of the two largest values green.
     */
    private void updateTimeEstimates(int level) {
        double phone = fragment.powerEstimator.estimateRadioActiveDrain(level);
        double net = fragment.powerEstimator.estimateRadioDrain(level);
        double wifi = fragment.powerEstimator.estimateWifiDrain(level);
        double music = fragment.powerEstimator.estimateAudioDrain(level);
        double video = fragment.powerEstimator.estimateVideoDrain(level);
        double text = fragment.powerEstimator.estimateBluetoothDrain(level);
	    double gps = fragment.powerEstimator.estimateGpsDrain(level);
	    List<Double> elements = new ArrayList<>();
        fragment.phoneTimeView.setText(fragment.formatHours(phone));
        fragment.netTimeView.setText(fragment.formatHours(net));
        fragment.wifiTimeView.setText(fragment.formatHours(wifi));
        fragment.musicTimeView.setText(fragment.formatHours(music));
        fragment.videoTimeView.setText(fragment.formatHours(video));
        fragment.textTimeView.setText(fragment.formatHours(text));
        fragment.gpsTimeView.setText(fragment.formatHours(gps));
	    elements.add(phone);
	    elements.add(net);
	    elements.add(wifi);
	    elements.add(music);
	    elements.add(video);
	    elements.add(text);
	    elements.add(gps);
	    // Highlight the two longest estimates.
	    double max = Collections.max(elements);
	    // remove(max) uses the Object overload and drops one equal element, so secondMax is the
	    // largest remaining value. With a tie, e.g. phone and net both 10.0, secondMax is also
	    // 10.0 and both chains below stop at the phone view, leaving only it green.
	    elements.remove(max);
	    double secondMax = Collections.max(elements);
	    elements.remove(secondMax);
	    Resources resources = fragment.getResources();
	    // Matching uses exact double equality against the original values and colors only the
	    // first match in the fixed order phone, net, wifi, music, video, text, gps.
	    if(max == phone){
		    fragment.phoneTimeView.setTextColor(resources.getColor(R.color.text_green));
	    } else if (max == net){
		    fragment.netTimeView.setTextColor(resources.getColor(R.color.text_green));
	    } else if (max == wifi){
		    fragment.wifiTimeView.setTextColor(resources.getColor(R.color.text_green));
	    } else if (max == music){
		    fragment.musicTimeView.setTextColor(resources.getColor(R.color.text_green));
	    } else if (max == video){
		    fragment.videoTimeView.setTextColor(resources.getColor(R.color.text_green));
	    } else if (max == text){
		    fragment.textTimeView.setTextColor(resources.getColor(R.color.text_green));
	    } else if (max == gps){
		    fragment.gpsTimeView.setTextColor(resources.getColor(R.color.text_green));
	    }

	    if(secondMax == phone){
		    fragment.phoneTimeView.setTextColor(resources.getColor(R.color.text_green));
	    } else if (secondMax == net){
		    fragment.netTimeView.setTextColor(resources.getColor(R.color.text_green));
	    } else if (secondMax == wifi){
		    fragment.wifiTimeView.setTextColor(resources.getColor(R.color.text_green));
	    } else if (secondMax == music){
		    fragment.musicTimeView.setTextColor(resources.getColor(R.color.text_green));
	    } else if (secondMax == video){
		    fragment.videoTimeView.setTextColor(resources.getColor(R.color.text_green));
	    } else if (secondMax == text){
		    fragment.textTimeView.setTextColor(resources.getColor(R.color.text_green));
	    } else if (secondMax == gps){
		    fragment.gpsTimeView.setTextColor(resources.getColor(R.color.text_green));
	    }
    }

    /**
     * Maps the health code to a string resource; any code not listed, such as unspecified failure,
     * keeps the unknown text.
     */
    private void updateHealth(int voltage, int temperature, int health) {
        int healthText = R.string.health_unknow;
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthText = R.string.health_good;
                break;

            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText = R.string.health_overheat;
                break;

            case BatteryManager.BATTERY_HEALTH_COLD:
                healthText = R.string.health_over_cold;
                break;

            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText = R.string.health_dead;
                break;

            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText = R.string.health_over_voltage;
                break;
        }
        fragment.healthView.setText(healthText);
        // Voltage arrives in millivolts: 4200 / 1000 = 4.2, formatted with the fragment's "#.0"
        // pattern as "4.2".
        String voltageString = fragment.decimalFormat.format(voltage / 1000.0f);
        this.temperature = temperature / 10.0f;
        updateTemperature();
        fragment.voltageView.setText(voltageString);
    }

    /**
     * Acts only while the fragment is visible and only on a change from the stored state: charging
     * or full shows the charge header and the save switch, any other status hides both. Statuses
     * received while hidden are not recorded.
     */
    private void updateCharging(int state) {
        boolean newCharging = false;
        if(fragment.isVisible()) {
            switch (state){
                case BatteryManager.BATTERY_STATUS_CHARGING:
                case BatteryManager.BATTERY_STATUS_FULL:
                    newCharging = true;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                default:
                    break;
            }
            if(newCharging) {
                if(newCharging != charging) {
                    charging = newCharging;
                    fragment.chargingHeader.show();
                    fragment.saverHeader.showSaveSwitch();
                }
            } else {
                if(newCharging != charging) {
                    charging = newCharging;
                    fragment.chargingHeader.hide();
                    fragment.saverHeader.hideSaveSwitch();
                }
            }
        }
    }

    /**
     * Draws the stored Celsius value, converted by DensityUtils when Fahrenheit is selected, and
     * sets the matching unit label; e.g. 32.5 shows as "32.5" with the centigrade label.
     */
    private void updateTemperature() {
        if (fragment.useFahrenheit) {
            fragment.temperatureView.setText("" + DensityUtils.celsiusToFahrenheit(temperature));
	        fragment.tempFlagView.setText(R.string.fahrenheit);
        } else {
            fragment.temperatureView.setText("" + temperature);
	        fragment.tempFlagView.setText(R.string.centigrade);
        }
    }
}
