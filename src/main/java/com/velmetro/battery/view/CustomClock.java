/*
 * A clock view that inflates custom_clock into itself and holds its time, date and date number
 * text views. startTicking posts tickRunnable, a ClockTickRunnable given this view, to a Handler
 * bound to the thread that built the view, and stopTicking removes any pending post of that
 * runnable.
 */
package com.velmetro.battery.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

public class CustomClock extends LinearLayout{

    final Handler handler = new Handler();

    TextView timeView;
    TextView dateView;
    TextView dateNumView;

    public CustomClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CustomClock(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_clock, this);
        timeView = (TextView) view.findViewById(R.id.textview_time);
        dateView = (TextView) view.findViewById(R.id.textview_date);
        dateNumView = (TextView) view.findViewById(R.id.textview_date_num);
    }

    public void startTicking() {
        handler.post(tickRunnable);
    }

    public void stopTicking() {
        handler.removeCallbacks(tickRunnable);
    }

    /**
     * Field initialisers run before the constructor body, so tickRunnable already exists when
     * either constructor finishes.
     */
    private final Runnable tickRunnable = new ClockTickRunnable(this);
}
