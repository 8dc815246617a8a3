/*
 * Lists apps with their share of battery drain and lets the user refresh the list or open an app's
 * settings page. A load runs LoadAppsRunnable on BatteryApplication's background executor, which
 * fills loadedApps and signals AppsHandler; the handler then swaps the list into apps on the main
 * thread and redraws. The first load starts on the first resume after attach, later ones on
 * swipe-to-refresh.
 */
package com.velmetro.battery.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.BatteryApplication;
import com.velmetro.battery.SettingActivity;
import com.velmetro.battery.appinfo.AppInfo;
import com.velmetro.battery.view.SettingView;

import java.util.List;

public class PowerAppsFragment extends SettingFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private ListView listView;
	/**
	 * Set in onAttach so the first resume after each attach triggers one automatic load.
	 */
	boolean needsLoad;
	int closeTextColor;
	List<AppInfo> apps;
	Context context;
	SwipeRefreshLayout refreshLayout;
	LayoutInflater inflater;
	AppListAdapter adapter;
	/**
	 * Written by the background load; copied into apps only when non-empty, so an empty result
	 * keeps the previous list on screen.
	 */
	List<AppInfo> loadedApps;
	/**
	 * Created with the fragment, so its messages run on the looper of the thread that constructs
	 * it.
	 */
	Handler handler = new AppsHandler(this);

	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		this.context = getContext();
		this.needsLoad = true;
	}

	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		this.inflater = LayoutInflater.from(getContext());
		closeTextColor = context.getResources().getColor(R.color.text_app_close);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.fragment_power_apps, container, false);
		listView = (ListView) layout.findViewById(R.id.lv_apps);
		adapter = new AppListAdapter(this);
		settingView = (SettingView) layout.findViewById(R.id.iv_settting);
		settingView.setOnClickListener(this);
		refreshLayout = (SwipeRefreshLayout) layout
				.findViewById(R.id.refreshLayout);
		int primary = getResources().getColor(R.color.text_percent_low);
		refreshLayout.setColorSchemeColors(primary, primary, primary, primary);
		refreshLayout.setOnRefreshListener(this);
		listView.setAdapter(adapter);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(needsLoad) {
			// The spinner start is posted to the layout's queue instead of being called directly,
			// so it runs after the current main-thread work.
			refreshLayout.post(new RefreshStartRunnable(this));
			loadApps();
			needsLoad = false;
		}
		adapter.notifyDataSetChanged();
	}

	private void loadApps() {
		BatteryApplication.backgroundExecutor.execute(new LoadAppsRunnable(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_settting:
			startActivityForResult(new Intent(getContext(), SettingActivity.class),1);
			break;
		}
	}


	@Override
	public void onRefresh() {
		loadApps();
	}

	/**
	 * Opens the system details page for the package through a "package:" URI; a launch failure
	 * throws to the caller.
	 */
	public static void openAppSettings(Context context, String packageName) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", packageName, null);
		intent.setData(uri);
		context.startActivity(intent);
	}
}
