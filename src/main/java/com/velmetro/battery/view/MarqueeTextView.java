/*
 * A TextView that reports itself as focused at all times, so TextView behaviour tied to focus,
 * such as a marquee ellipsis scrolling, runs without real focus.
 */
package com.velmetro.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
	private boolean focused=true;
	
	public MarqueeTextView(Context ctx, AttributeSet attr, int styleId) {
		super(ctx, attr, styleId);
	}

	public MarqueeTextView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public MarqueeTextView(Context context){
		super(context);
	}
	
	@Override
	public boolean isFocused(){
		return focused;
	}
	
}
