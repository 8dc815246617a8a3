/*
 * A ScrollView whose fling does nothing, so releasing a fast swipe adds no momentum and scrolling
 * stops with the finger.
 */
package com.velmetro.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollview extends ScrollView {

	public MyScrollview(Context context) {
		super(context);
	}

	public MyScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Flinging is disabled
	@Override
	public void fling(int velocityY) {
	}
	
}
