/*
 * Drives LockScreenActivity under Robolectric with a paused main looper. It feeds the activity
 * battery broadcasts and synthetic touch gestures, then reads back its views and fields. Each test
 * starts from the activity built in setUp, which already sees a sticky battery state of 60 %
 * charging on AC. Time moves only through idle and idleFor, so clock ticks, the trickle countdown
 * and scroll animations advance in fixed steps.
 */
package com.velmetro.battery;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.data.prefs.SettingsPrefs;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LockScreenActivity a;
    private View root;
    /**
     * Set by swipe on ACTION_DOWN and reused by every later event of that gesture, since
     * MotionEvent expects one down time per gesture.
     */
    private long downTime;

    @Before
    public void setUp() {
        TestHost.pauseFrames();
        // Sent sticky before the activity is built, so its battery receiver gets this state as
        // soon as it registers.
        app.sendStickyBroadcast(TestHost.battery(60, 300, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC));
        a = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        root = a.findViewById(R.id.lockscreen_root_layout);
        idle(100);
    }

    /**
     * Advances looper time in 50 ms steps and rounds any positive ms up to whole steps: idle(100)
     * runs two steps, idle(10) runs one full 50 ms step, and idle(0) runs none.
     */
    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String now() {
        Calendar c = Calendar.getInstance();
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private void battery(int level, int status, int plugged) {
        app.sendBroadcast(TestHost.battery(level, 300, status, plugged));
        idle(50);
    }

    private void charge(String stage, String hour, String min) {
        assertEquals(stage, a.stageText.getText().toString());
        assertEquals(hour, a.chargeHourText.getText().toString());
        assertEquals(min, a.chargeMinText.getText().toString());
    }

    /** Sends one touch event to the lock screen's root and lets a frame draw (computeScroll). */
    private void touch(View layout, int action, float x, float y, long gapMs) {
        // The gap runs before the event is made, so each event's time is later than the one before
        // it.
        idle(gapMs);
        layout.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
        layout.computeScroll();
    }

    /**
     * Drags from (20, 300) to the end point in equal steps, then lifts: for dx 80 and 4 steps the
     * moves land at x 40, 60, 80 and 100.
     */
    private void swipe(View layout, float dx, float dy, int steps, long gapMs) {
        downTime = SystemClock.uptimeMillis();
        touch(layout, MotionEvent.ACTION_DOWN, 20, 300, 0);
        for (int i = 1; i <= steps; i++) {
            touch(layout, MotionEvent.ACTION_MOVE, 20 + dx * i / steps, 300 + dy * i / steps, gapMs);
        }
        touch(layout, MotionEvent.ACTION_UP, 20 + dx, 300 + dy, gapMs);
        // Twenty more 50 ms frames, one second in all, give a settle or fling scroll time to
        // finish before the caller checks it.
        for (int i = 0; i < 20; i++) {
            idle(50);
            layout.computeScroll();
        }
    }

    @Test
    public void h1_clockDateChargingStagesTimeToFullCountdownAndNotCharging() {
        assertEquals(now(), text(R.id.textview_time));
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1 to match the MM/dd date text.
        assertEquals(String.format("%02d/%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)),
                text(R.id.textview_date_num));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(now(), text(R.id.textview_time));

        // Capacity 1000 mAh: 400 mAh left / 1600 + 0.16 h = 0 h 24 min on AC.
        assertEquals("60", a.levelText.getText().toString());
        charge(a.getString(R.string.charge_speed), "0", "24");
        assertEquals(75, a.progressSpeedBar.getProgress());
        assertEquals(View.VISIBLE, a.progressLayout.getVisibility());
        // At 90 % on USB the stage becomes continuous charging, with 17 minutes left and the
        // continuous bar at 50.
        battery(90, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_USB);
        charge(a.getString(R.string.charge_continuous), "0", "17");
        assertEquals(50, a.progressContinuousBar.getProgress());

        // At 100 % while still charging, the trickle stage starts a 10 minute countdown that
        // handler message 1 drives.
        battery(100, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC);
        charge(a.getString(R.string.charge_trickle), "0", "10");
        assertEquals(View.VISIBLE, a.chargeTrickleBar.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        // One minute later 9 minutes are left and the trickle bar is at 10 of 100, one tenth of
        // the countdown.
        charge(a.getString(R.string.charge_trickle), "0", "9");
        assertEquals(10, a.progressTrickleBar.getProgress());
        // Nine more minutes end the countdown: 0 minutes left, the bar full and no further message
        // 1 queued.
        for (int i = 0; i < 9; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        }
        assertEquals("0", a.chargeMinText.getText().toString());
        assertEquals(100, a.progressTrickleBar.getProgress());
        assertFalse(a.handler.hasMessages(1));

        battery(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC);
        charge(a.getString(R.string.charge_full), "0", "0");
        assertEquals(View.INVISIBLE, a.chargeTimeLayout.getVisibility());

        // The two-argument battery intent counts as not charging here: the stage text becomes
        // no_charge and both charge rows hide.
        app.sendBroadcast(TestHost.battery(100, 300));
        idle(50);
        assertEquals(a.getString(R.string.no_charge), a.stageText.getText().toString());
        assertEquals(View.INVISIBLE, a.progressLayout.getVisibility());
        assertEquals(View.INVISIBLE, a.chargeTimeLayout.getVisibility());
    }

    @Test
    public void h1_fullStatusStopsTheTrickleCountdown() {
        battery(100, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC);
        // Charging at 100 % queues the countdown message and the FULL status must remove it, so
        // two more minutes leave the minutes at 0.
        assertTrue(a.handler.hasMessages(1));
        battery(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC);
        assertFalse(a.handler.hasMessages(1));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("0", a.chargeMinText.getText().toString());
    }

    @Test
    public void h2_swipeRightOrFlingUnlocks() {
        View layout = (View) root.getParent();
        // 80 px over four 100 ms moves is too short and too slow: the layout scrolls back to 0 and
        // the activity stays open.
        swipe(layout, 80, 0, 4, 100);
        assertEquals(0, layout.getScrollX());
        assertFalse(a.isFinishing());
        // 240 px over twelve moves passes the unlock distance and finishes the activity.
        swipe(layout, 240, 0, 12, 100);
        assertTrue(a.isFinishing());

        // A new activity is needed because the first one is finishing.
        a = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        layout = (View) a.findViewById(R.id.lockscreen_root_layout).getParent();
        swipe(layout, 120, 0, 4, 10); // too short to unlock but fast: a fling
        assertTrue(a.isFinishing());
    }

    @Test
    public void h3_menuTurnsLockScreenOff() {
        // The setting is turned on first so the assertion proves that the menu item turned it off.
        SettingsPrefs.putSettingBoolean(app, "showLockScreen", true);
        root.findViewById(R.id.iv_option).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.textview_extend_battery).performClick();
        assertFalse(SettingsPrefs.getSettingBoolean(app, "showLockScreen"));
        // The most recent broadcast must be the lock screen action carrying showLockScreen false.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.velmetro.battery.lockscreen", last.getAction());
        assertFalse(last.getBooleanExtra("showLockScreen", true));
        assertTrue(a.isFinishing());
    }

    @Test
    public void h4_menuOpensBatteryCheck() {
        root.findViewById(R.id.iv_option).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.textview_battery_repair).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckBatteryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void h5_chargingCardCollapsesWhileAdAreaScrolls() {
        View layout = (View) root.getParent();
        // A 20 px upward drag scrolls the ad area but stays below half the charging card's height,
        // so no animation starts.
        swipe(layout, 0, -20, 5, 50);
        int scrolled = root.findViewById(R.id.ad_scrollview).getScrollY();
        assertTrue(scrolled > 0 && scrolled < a.chargingViewHeight / 2);
        assertNull(a.chargingView.getAnimation());
        // A longer upward drag starts the shrink animation on the charging card. Dragging 300 px
        // back down returns the scroll to 0 and starts the grow animation.
        swipe(layout, 0, -150, 5, 50);
        assertTrue(root.findViewById(R.id.ad_scrollview).getScrollY() > 0);
        assertSame(a.shrinkAnimation, a.chargingView.getAnimation());
        swipe(layout, 0, 300, 5, 50);
        assertEquals(0, root.findViewById(R.id.ad_scrollview).getScrollY());
        assertSame(a.growAnimation, a.chargingView.getAnimation());
    }
}
