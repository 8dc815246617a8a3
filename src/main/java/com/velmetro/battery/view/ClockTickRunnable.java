/*
 * Fills the clock's time, weekday and day-number text views from the current time in the default
 * locale. It then reposts itself on the clock's handler, so after one post it repeats every ten
 * seconds.
 */
package com.velmetro.battery.view;

import java.util.Calendar;
import java.util.Locale;

class ClockTickRunnable implements Runnable {
    final  CustomClock clock;

    ClockTickRunnable(CustomClock customClock){
        this.clock = customClock;
    }

    @Override
    public void run() {
        Calendar c = Calendar.getInstance();
        String weekday = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());

        clock.timeView.setText(String.format("%02d:%02d",
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE)));
        clock.dateView.setText(weekday + ", ");
        // Calendar.MONTH counts from 0, hence the +1; March 5 shows as 03/05.
        clock.dateNumView.setText(String.format("%02d/%02d",
                (c.get(Calendar.MONTH)+1),
                c.get(Calendar.DAY_OF_MONTH)));

        // refresh every ten seconds
        clock.handler.postDelayed(this, 10000);
    }
}
