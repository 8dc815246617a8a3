/*
 * Produces battery time estimates for a given drain percentage under different loads, and a
 * charging time estimate. A single shared instance reads the battery capacity and component
 * currents from PowerProfile once. Each estimate divides a share of that capacity by a sum of
 * those currents, and most then scale the result by a fixed factor. The screen, Wi-Fi and radio
 * estimates also read live state from DeviceSettings on every call, such as brightness and the
 * enabled radios.
 */
package com.velmetro.battery.data;

import android.content.Context;
import android.util.Log;

import com.android.internal.os.PowerProfile;
import com.velmetro.battery.data.prefs.DeviceSettings;

public class PowerEstimator {

	private static Context appContext;

	private static PowerEstimator instance;

	private PowerProfile powerProfile;
	private int batteryCapacity;

	private double wifiActivePower;
	private double wifiOnPower;
	private double cpuActivePower;
	private double cpuAwakePower;
	private double cpuIdlePower;
	private double screenOnPower;
	private double screenFullPower;
	private double radioOnPower;
	private double radioActivePower;
	private double gpsOnPower;
	private double bluetoothOnPower;
	private double bluetoothActivePower;
	private double audioDspPower;
	private double videoDspPower;

	private DeviceSettings settings;

	/**
	 * The first call builds the instance from its context; later calls replace appContext but
	 * return the same instance, which was built from the first context.
	 */
	public static PowerEstimator getInstance(Context context) 
	{
		appContext = context;
		if (instance == null) 
		{	
			instance = new PowerEstimator(appContext);
			
		}

		return instance;

	}

	private PowerEstimator(Context ctx) 
	{
		settings = DeviceSettings.getInstance(ctx);
		powerProfile = new PowerProfile(ctx);

		// The capacity is truncated to an int, so any fraction from PowerProfile is lost.
		batteryCapacity = (int) powerProfile.getBatteryCapacity();
		
		Log.e("battery_power", "" + batteryCapacity);

		wifiActivePower = powerProfile.getAveragePower("wifi.active");

		// wifiOnPower will be the idle wifi consumption
		wifiOnPower = powerProfile.getAveragePower("wifi.on");
		cpuActivePower = powerProfile.getAveragePower("cpu.active");
		cpuAwakePower = powerProfile.getAveragePower("cpu.awake");
		cpuIdlePower = powerProfile.getAveragePower("cpu.idle");

		screenOnPower = powerProfile.getAveragePower("screen.on");
		screenFullPower = powerProfile.getAveragePower("screen.full");

		// radioOnPower is power drained by radio while idle
		radioOnPower = powerProfile.getAveragePower("radio.on");
		radioActivePower = powerProfile.getAveragePower("radio.active");
		gpsOnPower = powerProfile.getAveragePower("gps.on");
		bluetoothOnPower = powerProfile.getAveragePower("bluetooth.on");
		bluetoothActivePower = powerProfile.getAveragePower("bluetooth.active");

		audioDspPower = powerProfile.getAveragePower("dsp.audio");
		videoDspPower = powerProfile.getAveragePower("dsp.video");
	}

	/**
	 * These are the fixed scale factors for the estimates below; field initializers run before the
	 * constructor body despite their position.
	 */
	final double screenFactor = 0.75;
	final double gpsFactor = 0.25;
	final double cpuFactor = 0.65;
	final double radioFactor = 0.75;

	final double audioFactor = 0.65;
	final double audioDspFactor = 0.48;
	final double videoDspFactor = 0.41;

	/**
	 * Screen drain formula is : powerDrainPercent = Battery Capacity * drainRate / 100,
	 * screenDrain = (powerDrainPercent - timeoutSeconds * brightness * screen full / 3600)
	 * / (CPU awake + enabled networks + screen on) * screenFactor
	 */
	public double estimateScreenDrain(int drainRate) 
	{
		// drainRate is a percent of capacity: 3000 and 20 give 600.
		double powerPercent = batteryCapacity * drainRate / 100.0f;
		// The denominator starts with the CPU awake current and adds the idle current of each
		// enabled radio.
		double screenDrain = cpuAwakePower;

		if (settings.isWifiEnabled()) 
		{
			screenDrain = screenDrain + wifiOnPower;
		}

		if (settings.isMobileDataEnabled()) 
		{
			screenDrain = screenDrain + radioOnPower;
		}

		if (settings.isGpsEnabled()) 
		{
			screenDrain = screenDrain + gpsOnPower;
		}

		if (settings.isBluetoothEnabled()) 
		{
			screenDrain = screenDrain + bluetoothOnPower;
		}

		int brightness = settings.getScreenBrightness();
		double brightnessFactor = ((double) brightness / 255);
		// The timeout is cut to whole seconds by integer division before scaling: 30000 ms at
		// brightness 255 gives 30 * screen.full.
		double elapsedTime = settings.getScreenOffTimeout() / 1000 * (brightnessFactor * screenFullPower);

		// The screen term is taken out in hours, by dividing seconds by 3600, before dividing by
		// the summed currents plus screen.on. With 600 and screen.full 200 this gives 600 - 6000 /
		// 3600, about 598.33.
		return ((powerPercent - (elapsedTime / 3600)) / (screenDrain + screenOnPower)) * screenFactor;
	}

	/**
	 * GPS drain formula is : powerDrainPercent= Battery Capacity * drainRate /100 context = (GpsOnpower + cpuActive).
	 * gpsDrain = powerDrainPercent/context * gpsFactor
	 */
	public double estimateGpsDrain(int drainRate) {
		final double powerPercent = batteryCapacity * drainRate / 100.0f;
		final double context = gpsOnPower + cpuActivePower;
		// With 600, gps.on 50 and cpu.active 100: 600 / 150 * 0.25 = 1.0.
		return (powerPercent / context) * gpsFactor;
	}

	/**
	 * Wifi drain formula is : powerDrainPercent= Battery Capacity * drainRate /100 context = (brightness * screen full
	 * power + wifi active + CPUActive). wifiDrain = powerDrainPercent/context
	 */
	public double estimateWifiDrain(int drainRate) 
	{
		int brightness = settings.getScreenBrightness();
		double brightnessFactor = (double) brightness / 255;
		final double powerPercent = batteryCapacity * drainRate / 100.0f;
		double cpuContext = wifiActivePower + cpuActivePower;

		// Brightness 0 to 255 scales screen.full from none to its full value; this estimate
		// applies no factor.
		final double context = brightnessFactor * screenFullPower + cpuContext;
		return powerPercent / context;
	}

	public double estimateRadioDrain(int drainRate) {
		final double powerPercent = batteryCapacity * drainRate / 100.0f;

		int brightness = settings.getScreenBrightness();
		
		double brightnessFactor = (double) brightness / 255;
		final double context = brightnessFactor * screenFullPower + (radioActivePower + cpuActivePower);
		// Same denominator as estimateRadioActiveDrain; only the factor differs, 0.65 here and
		// 0.75 there.
		return (powerPercent / context) * cpuFactor;
	}

	public double estimateRadioActiveDrain(int drainRate) {
		final double powerPercent = batteryCapacity * drainRate / 100.0f;

		int brightness = settings.getScreenBrightness();
		double brightnessFactor = (double) brightness / 255;

		final double context = brightnessFactor * screenFullPower + (radioActivePower + cpuActivePower);
		return (powerPercent / context) * radioFactor;
	}

	public double estimateAudioDrain(int drainRate) {
		final double powerPercent = batteryCapacity * drainRate / 100.0f;
		final double context = audioDspPower + cpuActivePower;

		// Audio DSP plus CPU active currents, scaled by audioFactor, 0.65.
		return (powerPercent / context) * audioFactor;
	}

	public double estimateVideoDrain(int drainRate) {
		final double powerPercent = batteryCapacity * drainRate / 100.0f;
		final double context = videoDspPower + cpuActivePower;

		return (powerPercent / context) * videoDspFactor;
	}

	public double estimateBluetoothDrain(int drainRate) {
		final double powerPercent = batteryCapacity * drainRate / 100.0f;
		final double context = bluetoothActivePower + cpuActivePower;

		// Bluetooth active plus CPU active currents, scaled by videoDspFactor, 0.41.
		return (powerPercent / context) * videoDspFactor;
	}

	public int getBatteryCapacity() {
		return batteryCapacity;
	}
	
	final private int fastChargeRate = 800; //  4 * 200
	final private int slowChargeRate = 1600; 
	
	public double estimateChargingTime(int lastPower, boolean fast) 
	{
		// lastPower is the current charge percent: capacity 3000 at 60 leaves 1200, which the fast
		// rate of 800 turns into 1.5, and 100 leaves 0.
		double remainingCapacity = batteryCapacity * (100 - lastPower) / 100.0f;
		return remainingCapacity / (fast ? fastChargeRate : slowChargeRate); 
	}
}
