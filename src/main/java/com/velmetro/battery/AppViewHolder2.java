/*
 * Holds the icon view of one running-app row, looked up once from the row layout so that binding
 * only has to set its drawable.
 */
package com.velmetro.battery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cm.du.go.battery.doctor.R;

class AppViewHolder2 extends RecyclerView.ViewHolder {
	
	public ImageView icon;
	public AppViewHolder2(View itemView) {
		super(itemView);
		icon =  (ImageView) itemView.findViewById(R.id.iv_app);
	}
}
