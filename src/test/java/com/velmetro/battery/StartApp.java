/*
 * Runs the app the way the launcher would and prints what it shows, with no assertions. It
 * resolves the launch activity from the package, lets the splash run two seconds, then builds
 * MainActivity from the intent the splash started. Next it visits each pager page, printing its
 * tab title and visible texts, and prints any dialog left showing. It throws if there is no launch
 * intent or the splash starts nothing.
 */
package com.velmetro.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): does the launcher's part under Robolectric and prints what the main screen's
 * three pages show. Run with mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestHost.pauseFrames();
        Application app = RuntimeEnvironment.getApplication();
        // The device's part: a battery at 50 %, 31.5 degrees, not charging.
        app.sendStickyBroadcast(TestHost.battery(50, 315));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher starts " + launch.getComponent().getClassName());
        // The splash class comes from the package's launch intent, so it is never named here.
        Class<? extends Activity> splashClass = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Robolectric.buildActivity(splashClass, launch).setup();

        // The splash hands over after its delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("Splash opens " + next.getComponent().getClassName());
        // Built from the splash's own intent, so any extras it passes are kept.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        Fragment[] pages = {main.saverFragment, main.modeFragment, main.consumptionFragment};
        View[] tabs = {main.saverTab, main.modeTab, main.consumptionTab};
        for (int i = 0; i < pages.length; i++) {
            // false switches without a smooth scroll; three seconds then let the page's delayed
            // work fill in its texts.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            StringBuilder title = new StringBuilder();
            collectTexts(tabs[i], title);
            System.out.println("== Page " + (i + 1) + ": " + title);
            StringBuilder shown = new StringBuilder();
            collectTexts(pages[i].getView(), shown);
            System.out.println(shown);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder shown = new StringBuilder();
            collectTexts(dialog.getWindow().getDecorView(), shown);
            System.out.println("== Dialog: " + shown);
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is hidden or gone is skipped along with everything below it.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Trimmed, non-empty texts are joined with " | "; "A" then "B" gives "A | B".
                out.append(out.length() == 0 ? "" : " | ").append(text.toString().trim());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
