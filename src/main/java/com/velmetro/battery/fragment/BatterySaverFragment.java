/*
 * Runs the battery saver screen: battery health, voltage and temperature, remaining-time estimates
 * for several usages, quick toggles for radios and screen settings, a battery check card and a
 * native ad. Setup is spread over the lifecycle: onAttach keeps the context, onCreate builds the
 * estimator, settings manager and number format, onCreateView wires the views and the two linked
 * header controllers, and onActivityCreated registers a BatteryReceiver that writes into the
 * package-visible view fields. onStart resyncs the toggles with system state, and onDestroy
 * unregisters the receiver before tearing down the headers and the view tree.
 */
package com.velmetro.battery.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.flurry.android.FlurryAgent;
import com.velmetro.battery.CheckBatteryActivity;
import com.velmetro.battery.ads.NativeAdViewLayout;
import com.velmetro.battery.data.PowerEstimator;
import com.velmetro.battery.data.prefs.DeviceSettings;
import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.util.ui.ToastUtil;
import com.velmetro.battery.view.AudioImageButton;
import com.velmetro.battery.view.BrightTimeoutImageButton;
import com.velmetro.battery.view.BrightnessImageButton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;

/**
 * Main fragment for battery saver settings.
 */

public class BatterySaverFragment extends SettingFragment implements
		View.OnClickListener {

	/**
	 * Cross-linked in onCreateView. BatteryReceiver swaps them: while charging, chargingHeader is
	 * shown and the saver switch too; otherwise both are hidden.
	 */
	HomeCardController saverHeader;
	ChargeController chargingHeader;

	/**
	 * Ad card; made visible only once an ad has loaded, either right after creation or through
	 * AdListener2.
	 */
	CardView adContainer;


	TextView tempFlagView;

	private ViewGroup rootView;

	// Battery info.
	TextView healthView;
	TextView temperatureView;
	TextView voltageView;

	/**
	 * Read once from the estimator in onCreate and passed to the battery check screen.
	 */
	public int batteryCapacity;
	/**
	 * Set from each battery broadcast; it stays null until the first one arrives and is passed
	 * as-is to the battery check screen.
	 */
	public String technology;

	/**
	 * Level of the last battery broadcast that produced new estimates.
	 */
	int lastLevel;

	/**
	 * Initialized from settings in onCreateView and overwritten by the receiver on unit-change
	 * broadcasts.
	 */
	boolean useFahrenheit;

	PowerEstimator powerEstimator;

	private Context context;

	private ImageButton gprsButton;
	private ImageButton wifiButton;
	private ImageButton bluetoothButton;
	private ImageButton gpsButton;
	private ImageButton syncButton;
	private BrightnessImageButton brightnessButton;
	private AudioImageButton soundButton;
	private BrightTimeoutImageButton timeoutButton;
	/**
	 * Formats voltage with one decimal digit and a fixed '.' separator.
	 */
	DecimalFormat decimalFormat;
	private DeviceSettings switchManager;
	private BatteryReceiver batteryReceiver;

	// Remaining-time estimates for various usages.
	TextView phoneTimeView;
	TextView netTimeView;
	TextView wifiTimeView;
	TextView musicTimeView;
	TextView videoTimeView;
	TextView textTimeView;
	TextView gpsTimeView;

	private String hourSuffix;
	private String minuteSuffix;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept because onCreate, which runs after attach, needs it to reach the application
		// context and resources.
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		powerEstimator = PowerEstimator.getInstance(context.getApplicationContext());
		batteryCapacity = powerEstimator.getBatteryCapacity();
		switchManager = DeviceSettings.getInstance(context.getApplicationContext());
		// The explicit '.' separator keeps readings like "4.2" the same in locales that use a
		// comma; "#.0" drops a leading zero, so 0.5 reads ".5".
		decimalFormat = new DecimalFormat("#.0");
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		decimalFormat.setDecimalFormatSymbols(symbols);
		hourSuffix = context.getResources().getString(R.string.hour);
		minuteSuffix = context.getResources().getString(R.string.minute);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction("com.velmetro.battery.temp.unit");
		// A recreated view gets a new receiver, so the earlier one is dropped first.
		if (batteryReceiver != null)
			context.unregisterReceiver(batteryReceiver);
		batteryReceiver = new BatteryReceiver(this);
		context.registerReceiver(batteryReceiver, filter);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.i("PowerSaverFragment", "onDestroy");
		// Unregistering first stops broadcasts from reaching views that are about to be released.
		if(batteryReceiver != null)
			context.unregisterReceiver(batteryReceiver);
		if(chargingHeader != null)
			chargingHeader.onDestroy();
		saverHeader.destroy();
		chargingHeader.release();
		// Clears drawable callbacks and child lists across the whole tree so the released views
		// stop referencing each other.
		releaseViews(rootView);
		rootView = null;
		adContainer.removeAllViews();
	}

	/**
	 * Walks the tree depth first, detaching each background drawable's callback and emptying each
	 * ViewGroup after its children are handled. AdapterView subtrees are not entered, since
	 * AdapterView.removeAllViews throws UnsupportedOperationException.
	 */
	private void releaseViews(View view){
		if(view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if(view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++){
				releaseViews(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_battery_saver,
				container, false);
		rootView = root;
		RelativeLayout saverHeaderLayout = (RelativeLayout) root.findViewById(R.id.rl_saver_header);
		RelativeLayout chargingHeaderLayout = (RelativeLayout) root.findViewById(R.id.rl_charging_header);
		// Each controller receives both header layouts and is set as the other's callback, so the
		// two are built together here before either is used.
		saverHeader = new HomeCardController(saverHeaderLayout,
				chargingHeaderLayout, context, powerEstimator, this);
		chargingHeader = new ChargeController(chargingHeaderLayout,
				saverHeaderLayout, context, this, powerEstimator);
		saverHeader.setCallback(chargingHeader);
		chargingHeader.setCallback(saverHeader);


		temperatureView = (TextView) root.findViewById(R.id.tv_temperation);
		tempFlagView = (TextView) root.findViewById(R.id.tv_temp_flag);
		// The initial unit comes from the saved "tempUnit" setting; later changes arrive through
		// the receiver's unit broadcast.
		useFahrenheit = SettingsPrefs.getSettingBoolean(getContext(), "tempUnit");
		tempFlagView.setText(useFahrenheit ? R.string.fahrenheit : R.string.centigrade);
		voltageView = (TextView) root.findViewById(R.id.tv_voltage);
		healthView = (TextView) root.findViewById(R.id.tv_capacity);
		root.findViewById(R.id.cardview_click).setOnClickListener(this);

		bluetoothButton = (ImageButton) root.findViewById(R.id.ib_bluetooth);
		gprsButton = (ImageButton) root.findViewById(R.id.ib_gprs);
		gpsButton = (ImageButton) root.findViewById(R.id.ib_gps);
		brightnessButton = (BrightnessImageButton) root.findViewById(R.id.ib_screen_bright);
		timeoutButton = (BrightTimeoutImageButton) root.findViewById(R.id.ib_screen_timeout);
		soundButton = (AudioImageButton) root.findViewById(R.id.ib_sound);
		syncButton = (ImageButton) root.findViewById(R.id.ib_sync);
		wifiButton = (ImageButton) root.findViewById(R.id.ib_wifi);

		bluetoothButton.setOnClickListener(this);
		gprsButton.setOnClickListener(this);
		gpsButton.setOnClickListener(this);
		brightnessButton.setOnClickListener(this);
		timeoutButton.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		syncButton.setOnClickListener(this);
		wifiButton.setOnClickListener(this);

		phoneTimeView = (TextView) root.findViewById(R.id.tv_time_3G_phone_remaining);
		netTimeView = (TextView) root.findViewById(R.id.tv_time_3G_net_remaining);
		wifiTimeView = (TextView) root.findViewById(R.id.tv_time_wifi_remaining);
		videoTimeView = (TextView) root.findViewById(R.id.tv_time_vedio_remaining);
		musicTimeView = (TextView) root.findViewById(R.id.tv_time_music_remaining);
		textTimeView = (TextView) root.findViewById(R.id.tv_time_text_remaining);
		gpsTimeView = (TextView) root.findViewById(R.id.tv_time_gps_remaining);

		adContainer = (CardView) root.findViewById(R.id.mainpage_ad_container);
		// Reload interval is 20 minutes (in milliseconds).
		NativeAdViewLayout adViewLayout= new NativeAdViewLayout(context.getApplicationContext(), NativeAdViewLayout.adBANNER_STYLE,"YOUR_FB_PLACEMENT_ID_SAVER",1200000,new AdListener2(this));
		adContainer.addView(adViewLayout);
		// Shows the card right away if the ad layout already reports a successful load; otherwise
		// AdListener2 does it when loading finishes.
		if(adViewLayout.getIsLoadSuccessed()){
			adContainer.setVisibility(View.VISIBLE);
		}

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Resyncs the toggle icons on every start, since radio and screen settings can change
		// while the screen is not shown.
		refreshSwitches();
	}

	@Override
	public void onClick(View v) {
		// Each toggle case logs a "Quick_Switch" event with its SwitchId, reads the current state,
		// applies the inverse and mirrors it in the button's selected state; most show a toast
		// before and after the change, sync only after.
		HashMap<String ,String > map = new HashMap<>();
		switch (v.getId()) {
		case R.id.ib_wifi:
			map.put("SwitchId", "wifi");
			FlurryAgent.logEvent("Quick_Switch", map);
			boolean enable = !switchManager.isWifiEnabled();
			ToastUtil.showToast(context, enable ? R.string.wifi_on_ing
					: R.string.wifi_off_ing);
			switchManager.setWifiEnabled(enable);
			wifiButton.setSelected(enable);
			ToastUtil.showToast(context, enable ? R.string.wifi_on
					: R.string.wifi_off);
			break;
		case R.id.ib_gps:
			map.put("SwitchId", "gps");
			FlurryAgent.logEvent("Quick_Switch", map);
			enable = !switchManager.isGpsEnabled();
			ToastUtil.showToast(context, enable ? R.string.gps_on_ing
					: R.string.gps_off_ing);
			switchManager.setGpsEnabled(enable, true);
			gpsButton.setSelected(enable);
			ToastUtil.showToast(context, enable ? R.string.gps_on
					: R.string.gps_off);
			break;

		case R.id.ib_gprs:
			map.put("SwitchId", "gprs");
			FlurryAgent.logEvent("Quick_Switch", map);
			enable = !switchManager.isMobileDataEnabled();
			ToastUtil.showToast(context, enable ? R.string.gprs_on_ing
					: R.string.gprs_off_ing);
			switchManager.setMobileDataEnabled(enable, true);
			gprsButton.setSelected(enable);
			ToastUtil.showToast(context, enable ? R.string.gprs_on
					: R.string.gprs_off);
			break;

		case R.id.ib_sync:
			map.put("SwitchId", "auto_sync");
			FlurryAgent.logEvent("Quick_Switch", map);
			enable = !switchManager.isMasterSyncEnabled();
			switchManager.setMasterSyncEnabled(enable);
			syncButton.setSelected(enable);
			ToastUtil.showToast(context, enable ? R.string.sync_on
					: R.string.sync_off);
			break;

		case R.id.ib_bluetooth:
			map.put("SwitchId", "bluetooth");
			FlurryAgent.logEvent("Quick_Switch", map);
			enable = !switchManager.isBluetoothEnabled();
			ToastUtil.showToast(context, enable ? R.string.bluetooth_on_ing
					: R.string.bluetooth_off_ing);
			switchManager.setBluetoothEnabled(enable);
			bluetoothButton.setSelected(enable);
			ToastUtil.showToast(context, enable ? R.string.bluetooth_on
					: R.string.bluetooth_off);
			break;

		case R.id.ib_screen_timeout:
			map.put("SwitchId", "screen_timeout");
			FlurryAgent.logEvent("Quick_Switch", map);
			// Timeout, brightness and sound cycle through their own levels instead of flipping on
			// and off.
			timeoutButton.cycleTimeout();
			break;
		case R.id.ib_screen_bright:
			map.put("SwitchId", "brightness");
			FlurryAgent.logEvent("Quick_Switch", map);
			brightnessButton.cycleBrightness();
			break;
		case R.id.ib_sound:
			map.put("SwitchId", "sound");
			FlurryAgent.logEvent("Quick_Switch", map);
			soundButton.cycleVolume();
			break;
		case R.id.cardview_click:
			// Request code 1 is what onActivityResult matches to start the header refresh.
			Intent intent = new Intent(getContext(),CheckBatteryActivity.class);
			intent.putExtra("technology",technology);
			intent.putExtra("capacity",batteryCapacity);
			startActivityForResult(intent,1);
			FlurryAgent.logEvent("Battery_check");
			break;
		}
	}

	/**
	 * Pulls current values for every quick switch from the settings manager.
	 */
	public void refreshSwitches() {
		bluetoothButton.setSelected(switchManager.isBluetoothEnabled());
		gpsButton.setSelected(switchManager.isGpsEnabled());
		gprsButton.setSelected(switchManager.isMobileDataEnabled());
		wifiButton.setSelected(switchManager.isWifiEnabled());
		syncButton.setSelected(switchManager.isMasterSyncEnabled());
		soundButton.setAudioValue(switchManager.getSystemVolume());
		// Divided by 1000 before reaching the button, e.g. 30000 becomes 30.
		timeoutButton.setTimeout(switchManager.getScreenOffTimeout() / 1000);
		brightnessButton.syncFromSettings();
	}

	/**
	 * Splits fractional hours into whole hours and truncated minutes, leaving out each part that
	 * is zero: 2.75 gives "2" plus the hour suffix and "45" plus the minute suffix, 0.5 gives only
	 * "30" plus the minute suffix, and 0.01 (0.6 minutes) gives an empty string.
	 */
	public String formatHours(double hours) {
		StringBuilder timeBuilder = new StringBuilder();
		double wholeHours = (int) hours;
		if (wholeHours > 0) {
			timeBuilder.append((int) wholeHours);
			timeBuilder.append(hourSuffix);
		}
		int minutes = (int) (60. * (hours - wholeHours));
		if (minutes > 0) {
			timeBuilder.append(minutes);
			timeBuilder.append(minuteSuffix);
		}
		return timeBuilder.toString();
	}


	@Override
	public void onResume() {
		super.onResume();

		saverHeader.resetLevelShown();

		chargingHeader.onEnter();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 from the battery check screen is handled; the result code and data
		// are ignored, and requestCode is passed on to both headers.
		if(1 == requestCode){
			saverHeader.startSettingAnimation(requestCode);
			chargingHeader.refreshSettingDelayed(requestCode);
		}
	}
}
