/*
 * Shows the activity's apps list as icon-only rows. It reads that list directly, so the handler's
 * insert and range-removal notices must match its edits.
 */
package com.velmetro.battery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.appinfo.AppInfo;

class RunningAppAdapter extends RecyclerView.Adapter {

	final CleanRunningAppActivity activity;
	
	RunningAppAdapter(CleanRunningAppActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindAppViewHolder((AppViewHolder2) holder, position);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createAppViewHolder(parent, viewType);
	}
	
	public AppViewHolder2 createAppViewHolder(ViewGroup parent, int viewType) {
		// Inflating with attachToRoot false lets RecyclerView add the row itself while the parent
		// still supplies the layout params.
		View layout = activity.inflater.inflate(R.layout.item_running_app, parent, false);
		return new AppViewHolder2(layout);
	}
	
	public void bindAppViewHolder(AppViewHolder2 holder, int position) {
		AppInfo info = activity.apps.get(position);
		holder.icon.setImageDrawable(info.icon);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the grid can be attached before any app is added.
		return activity.apps == null ? 0 : activity.apps.size();
	}
}
