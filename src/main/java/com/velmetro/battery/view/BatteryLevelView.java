/*
 * Plain View used as the fill of a battery graphic. Its height is set to a share of the
 * battery_cover_height dimension, and its background switches to the low drawable at 20% or less.
 */
package com.velmetro.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cm.du.go.battery.doctor.R;

public class BatteryLevelView extends View {
    private float coverHeight;

    public BatteryLevelView(Context context, AttributeSet attrs) {
        super(context,attrs);
        loadCoverHeight();
    }

    public BatteryLevelView(Context context) {
        this(context, null);
    }

    private void loadCoverHeight() {
        coverHeight = getResources().getDimension(R.dimen.battery_cover_height);

    }

    /**
     * Levels outside 0 to 100 change nothing. The parent must give RelativeLayout.LayoutParams, or
     * the cast below throws.
     */
    public void setBatteryLevel(int level) {
        if (level >= 0 && level <= 100) {
            if (level <= 20) {
                this.setBackgroundResource(R.drawable.battery_level_low);
            } else {
                this.setBackgroundResource(R.drawable.battery_level);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
            // Level 45 with a 200 px cover gives 90 px; the int cast truncates any fraction.
            params.height = (int) (level / 100f * coverHeight);
            this.setLayoutParams(params);
        }
    }

    /**
     * Called on every animation frame. animatedLevel sets the height while the final level picks
     * the background, so a low battery shows the low drawable for the whole animation.
     */
    public void updateBatteryLevel(int animatedLevel, int level) {
        if(animatedLevel >=0 && animatedLevel <= 100){
            if (level <= 20) {
                this.setBackgroundResource(R.drawable.battery_level_low);
            } else {
                this.setBackgroundResource(R.drawable.battery_level);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
            params.height = (int) (animatedLevel / 100f * coverHeight);
            this.setLayoutParams(params);
        }
    }

}
