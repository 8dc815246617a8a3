/*
 * Binds the fragment's app list to rows showing icon, name, drain percentage and a close button,
 * reusing recycled rows through ViewHolder tags. The close button opens the app's system settings
 * for user apps and is inert for all others.
 */
package com.velmetro.battery.fragment;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.appinfo.AppInfo;
import com.velmetro.battery.data.prefs.ProcessUtil;

class AppListAdapter extends BaseAdapter implements
		View.OnClickListener {
	final PowerAppsFragment fragment;
	AppListAdapter(PowerAppsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		// Zero rows while no list has been loaded yet, so getView is never asked for a row before
		// then.
		return fragment.apps == null ? 0 : fragment.apps.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppInfo appInfo = fragment.apps.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = fragment.inflater.inflate(R.layout.listview_item_app_usage, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_app);
			holder.label = (TextView) convertView.findViewById(R.id.tv_app_name);
			holder.percentView = (TextView) convertView
					.findViewById(R.id.tv_percent);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.pb_percent);
			holder.closeButton = (TextView) convertView
					.findViewById(R.id.tv_close);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rebound here because a recycled row may still show another app's data.
		holder.icon.setImageDrawable(appInfo.icon);
		holder.label.setText(appInfo.label);
		holder.percentView.setText(appInfo.drainRate + "%");
		// The bar takes the truncated value, e.g. a drain of 12.7 gives the text "12.7%" and a bar
		// at 12.
		holder.progressBar.setProgress((int) appInfo.drainRate);
		if (ProcessUtil.isUserApp(fragment.getContext(), appInfo.packageName)) {
			holder.closeButton
					.setBackgroundResource(R.drawable.tv_app_close_bg);
			// setOnClickListener also marks the view clickable again, undoing setClickable(false)
			// left by a non-user app on a recycled row.
			holder.closeButton.setOnClickListener(this);
			holder.closeButton.setText(R.string.stop);
			holder.closeButton.setTextColor(Color.WHITE);
		} else {
			holder.closeButton.setBackgroundDrawable(null);
			holder.closeButton.setText(R.string.stopped);
			holder.closeButton.setTextColor(fragment.closeTextColor);
			holder.closeButton.setClickable(false);
		}
		// The package name stored on the tag is what onClick reads back to pick the app.
		holder.closeButton.setTag(appInfo.packageName);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Exceptions from launching the settings screen are swallowed, so a failed launch leaves
		// the list as it was.
		try {
			PowerAppsFragment.openAppSettings(fragment.context, (String) v.getTag());
		} catch (Exception e) {
		}
	}

}
