/*
 * Caches a list row's child views on its tag, avoiding repeated lookups.
 */
package com.velmetro.battery.fragment;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ViewHolder {
	ImageView icon;
	TextView label;
	TextView percentView;
	ProgressBar progressBar;
	TextView closeButton;
}
