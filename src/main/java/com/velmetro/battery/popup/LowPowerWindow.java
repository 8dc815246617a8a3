/*
 * Inflates the low-battery panel and wires both of its buttons to one handler. Any click removes
 * the panel that show() returned, and the save button also starts CleanRunningAppActivity.
 */
package com.velmetro.battery.popup;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.CleanRunningAppActivity;

/**
 * Low-battery panel that BatteryCoreService adds to the WindowManager. Its buttons remove it again;
 * "Save power" also opens the clean screen.
 */
public class LowPowerWindow implements View.OnClickListener {
    private final Context context;
    /**
     * Set by show(); onClick removes this exact view, so show() must run and its view must be
     * added before any click.
     */
    private View view;

    public LowPowerWindow(Context context) {
        this.context = context;
    }

    /**
     * Returns the panel for the caller to add; it is not shown until then.
     */
    public View show() {
        // With a null parent the root's layout params are left to whoever adds the view.
        view = LayoutInflater.from(context).inflate(R.layout.window_low_power, null);
        view.findViewById(R.id.btn_low_power_close).setOnClickListener(this);
        view.findViewById(R.id.btn_low_power_save).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(view);
        if (v.getId() == R.id.btn_low_power_save) {
            Intent intent = new Intent(context, CleanRunningAppActivity.class);
            // A context that is not an Activity can only start an activity into a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
