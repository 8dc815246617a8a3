/*
 * Supplies the icon grid for ShortCutSaverActivity_Alter by reading the activity's shownApps list
 * directly, with no copy of its own. Item count and binding therefore follow whatever CleanHandler
 * adds to or removes from that list. Whoever changes the list must also send the matching notify
 * call.
 */
package com.velmetro.battery;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.appinfo.AppInfo;

class AppListAdapter extends RecyclerView.Adapter {

    final ShortCutSaverActivity_Alter alterActivity;

    AppListAdapter(ShortCutSaverActivity_Alter alterActivity) {
        super();
        this.alterActivity = alterActivity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because every holder this adapter gets back was built by
        // createItemHolder.
        bindItem((AppViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public AppViewHolder createItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(alterActivity.getApplicationContext());
        // Passing false with the parent lets the item take its layout params from the grid without
        // attaching it, which RecyclerView needs because it attaches items itself.
        View itemView = inflater.inflate(R.layout.item_running_app, parent, false);
        return new AppViewHolder(itemView);
    }

    public void bindItem(AppViewHolder viewHolder, int position) {
        AppInfo appInfo = alterActivity.shownApps.get(position);
        viewHolder.iconView.setImageDrawable(appInfo.icon);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows nothing until the list exists.
        return alterActivity.shownApps == null ? 0 : alterActivity.shownApps.size();
    }

}
