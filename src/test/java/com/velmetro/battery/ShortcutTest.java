/*
 * Tests the home-screen shortcut screens and WebBroActivity, which passes store links on to a
 * store app. RunningApps replaces AppPowerCalculator's running-app list with count plain entries,
 * so a test sets count before the screen starts loading. drainLoader then waits for the loading
 * task, and idle() runs the message it posts and the timed steps after it. A test that calls
 * SettingsPrefs.recordCleanTime first takes the recently-cleaned path, where no minutes are
 * credited.
 */
package com.velmetro.battery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.appinfo.AppInfo;
import com.velmetro.battery.data.AppPowerCalculator;
import com.velmetro.battery.data.prefs.SettingsPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Instrumenting the data package lets the RunningApps shadow replace AppPowerCalculator's static
 * method.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortcutTest.RunningApps.class, instrumentedPackages = "com.velmetro.battery.data")
public class ShortcutTest {
    private Application app;

    @Before
    public void setUp() {
        TestHost.pauseFrames();
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits for the app-loading task on the shared background thread; it sends its message then. */
    private static void drainLoader() throws Exception {
        // Submits an empty task and waits on it; with one shared thread it completes only after
        // the loading task queued ahead of it. The wait is capped at 20 s.
        BatteryApplication.backgroundExecutor.submit(() -> { }).get(20, TimeUnit.SECONDS);
    }

    /** The device's running apps: the host's ps lists none, so n plain ones stand in. */
    @Implements(AppPowerCalculator.class)
    public static class RunningApps {
        /**
         * Static and never reset here, so each test that loads apps sets it first.
         */
        static int count;

        @Implementation
        protected static List<AppInfo> getAppPowerList(Context context) {
            List<AppInfo> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Each entry gets a distinct package name and a solid green icon, enough for the
                // list to show it.
                AppInfo info = new AppInfo();
                info.packageName = "com.example.app" + i;
                info.icon = new ColorDrawable(0xFF00FF00);
                list.add(info);
            }
            return list;
        }
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The page starts loading url in the shop's web view; returns what it opens. */
    private Intent load(WebBroActivity web, String url) {
        WebView view = web.findViewById(R.id.webview);
        // Calls the web view client's onPageStarted directly, as a navigation would, then returns
        // the next started activity or null.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        return shadowOf(app).getNextStartedActivity();
    }

    private ShortCutSaverActivity_Alter startAlter() {
        ShortCutSaverActivity_Alter.installShortcut(app);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The install broadcast carries the intent a launcher would fire as EXTRA_SHORTCUT_INTENT;
        // the screen is built from that intent.
        Intent shortcut = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        return Robolectric.buildActivity(ShortCutSaverActivity_Alter.class, shortcut).setup().get();
    }

    @Test
    public void i1_shortcutCleanShowsResultAndSettingsOpensMain() throws Exception {
        // 26 apps must credit 78 minutes, 3 per app.
        RunningApps.count = 26;
        ShortCutSaverActivity_Alter a = startAlter();
        // Any insert or removal notice that disagrees with the adapter's count fails the test at
        // once.
        TestHost.watchCounts(a.adapter);
        drainLoader();
        // Ten seconds of clock lets the screen's timed steps finish before the result is read.
        idle(10000);
        // 78 minutes shows as "1 h 18 min".
        assertEquals("Battery life extended by 1 h 18 min", text(a, R.id.textview_savetime));
        assertEquals(View.VISIBLE, a.findViewById(R.id.promotion_container).getVisibility());
        // The result panel replaces the app list, which stays laid out but hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(78, SettingsPrefs.getSavedMin(app));
        assertTrue(SettingsPrefs.isRecentlyCleaned(app));
        a.findViewById(R.id.shortcut_setting).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity must be started in a new task, and the shortcut screen then finishes.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void i1_recentCleanShowsResultAtOnceAndTapCloses() throws Exception {
        // A clean just recorded makes the screen show its result at once, with nothing to wait
        // for.
        SettingsPrefs.recordCleanTime(app);
        ShortCutSaverActivity_Alter a = startAlter();
        assertEquals("Already optimized", text(a, R.id.textview_savetime));
        assertEquals(View.VISIBLE, a.findViewById(R.id.promotion_container).getVisibility());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.upper_container).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void i2_promotedAppOpensStoreThroughMarketRedirect() {
        SettingsPrefs.recordCleanTime(app);
        startAlter().findViewById(R.id.antivirus_app).performClick();
        // The promoted app opens WebBroActivity, with the link in intent_url_extra.
        Intent ad = shadowOf(app).getNextStartedActivity();
        assertEquals(WebBroActivity.class.getName(), ad.getComponent().getClassName());
        String url = ad.getStringExtra("intent_url_extra");
        assertTrue(url.startsWith("https://ad.apps.fm/"));
        WebBroActivity web = Robolectric.buildActivity(WebBroActivity.class, ad).setup().get();
        // The page loads that link as soon as it starts.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // Starting the https page itself opens nothing and leaves the page open.
        assertNull(load(web, url));
        assertFalse(web.isFinishing());
        // A market: link becomes an implicit ACTION_VIEW with no component when no store app is
        // installed, and the page finishes.
        Intent store = load(web, "market://details?id=com.example.av");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.av", store.getDataString());
        assertNull(store.getComponent());
        assertTrue(web.isFinishing());
    }

    @Test
    public void i2_installedStoreAppIsNamed() {
        ComponentName shop = new ComponentName("com.android.vending", "com.android.vending.Store");
        PackageInfo info = new PackageInfo();
        info.packageName = shop.getPackageName();
        // Installs a store package with a launcher activity, so the web page can find an app to
        // handle the link.
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = shop.getPackageName();
        main.activityInfo.name = shop.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .setPackage(shop.getPackageName()).addCategory(Intent.CATEGORY_LAUNCHER), main);
        WebBroActivity web = Robolectric.buildActivity(WebBroActivity.class).setup().get();
        Intent store = load(web, "market://details?id=com.example.av");
        assertEquals("market://details?id=com.example.av", store.getDataString());
        // With the store installed, the view intent is aimed at the store's launcher activity.
        assertEquals(shop, store.getComponent());
    }

    @Test
    public void i3_shortcutSaverCreditsMinutesAnimatesAndFinishes() throws Exception {
        // 5 apps × 3 min = 15 min.
        RunningApps.count = 5;
        ShortCutSaverActivity a = Robolectric.buildActivity(ShortCutSaverActivity.class).setup().get();
        drainLoader();
        // The credit is saved as soon as the loader's message is handled, before the notice
        // appears.
        idle(10);
        assertEquals(15, SettingsPrefs.getSavedMin(app));
        assertTrue(SettingsPrefs.isRecentlyCleaned(app));
        // Six more seconds let the notice show and the screen finish.
        idle(6000);
        assertEquals("Battery life extended by 15 min", a.noticeView.getText().toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void i3_rightSideBarCreditsNothingAfterRecentClean() throws Exception {
        SettingsPrefs.recordCleanTime(app);
        Intent intent = new Intent(app, ShortCutSaverActivity.class);
        // Source bounds at x 2000 to 2100 lie far right, which must align the saver layout to the
        // parent's right.
        intent.setSourceBounds(new Rect(2000, 100, 2100, 200));
        ShortCutSaverActivity a = Robolectric.buildActivity(ShortCutSaverActivity.class, intent).setup().get();
        drainLoader();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) a.saverLayout.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        idle(10000);
        // After a recent clean nothing is credited: 0 minutes.
        assertEquals(0, SettingsPrefs.getSavedMin(app));
        assertEquals("Already optimized", a.noticeView.getText().toString());
        assertTrue(a.isFinishing());
    }
}
