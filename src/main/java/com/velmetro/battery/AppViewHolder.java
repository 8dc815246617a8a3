/*
 * Holds the single icon view of an item_running_app row so the adapter can set the app icon
 * without looking it up on each bind.
 */
package com.velmetro.battery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cm.du.go.battery.doctor.R;

class AppViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;

    public AppViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.iv_app);
    }
}
