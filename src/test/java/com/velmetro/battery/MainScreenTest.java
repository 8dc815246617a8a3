/*
 * Starts MainActivity under Robolectric and checks its three-page pager, tab selection, action
 * button and update check. setUp points UpdateChecker's static dlUrl at a local test server
 * serving the version file, and tearDown restores it, so every start in a test talks only to that
 * server. The check answers off the main thread, so startAndCheck first waits in real time for its
 * log line. It then steps the looper until a dialog may appear.
 */
package com.velmetro.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.View;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.util.ui.UpdateChecker;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Path of the version file on the test server; the same path is both served and requested.
     */
    private static final String VERSION = "/battery/battery_version_control.json";
    private Application app;
    private TestHost.Server server;
    private String oldUrl;

    @Before
    public void setUp() throws Exception {
        TestHost.pauseFrames();
        app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(TestHost.battery(50, 315));
        server = new TestHost.Server();
        // The previous URL is kept so tearDown can put it back on the static field.
        oldUrl = ReflectionHelpers.getStaticField(UpdateChecker.class, "dlUrl");
        ReflectionHelpers.setStaticField(UpdateChecker.class, "dlUrl", server.url(VERSION));
    }

    @After
    public void tearDown() {
        // Restored before the server stops, so the static field does not keep this test's server
        // address.
        ReflectionHelpers.setStaticField(UpdateChecker.class, "dlUrl", oldUrl);
        server.stop();
    }

    /** In steps, so that frames (and the sync barriers of their traversals) come and go. */
    private void idle(int ms) {
        for (int t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * A tab counts as selected when its imageview is enabled.
     */
    private static boolean selected(View tab) {
        return tab.findViewById(R.id.imageview).isEnabled();
    }

    /** Starts the main screen and waits (bounded) until its update check has answered. */
    private MainActivity startAndCheck() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 600 × 25 ms, fifteen seconds of real time, for a log under the
        // officialVersion tag, which marks that the check has answered.
        for (int i = 0; i < 600 && ShadowLog.getLogsForTag("officialVersion").isEmpty(); i++) {
            Thread.sleep(25);
        }
        // Exactly one request shows that the start checked once.
        assertEquals(1, server.requests);
        // Up to 100 rounds of 20 ms looper time plus 10 ms real sleep let the result reach the
        // main thread. It returns even without a dialog, which the error test relies on.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            idle(20);
            Thread.sleep(10);
        }
        return main;
    }

    @Test
    public void b1_pagerTabsFollowAndFabOnlyOnModesPage() {
        SettingsPrefs.recordUpdateCheck(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        FloatingActionButton fab = (FloatingActionButton) main.findViewById(R.id.fab);
        assertEquals(3, pager.getAdapter().getCount());
        assertSame(pager, main.saverFragment.getView().getParent());
        assertTrue(selected(main.saverTab) && !selected(main.modeTab));
        // The button is hidden on the first page and shown only on the modes page at index 1.
        assertNotEquals(View.VISIBLE, fab.getVisibility());

        main.modeTab.performClick();
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertSame(pager, main.modeFragment.getView().getParent());
        assertTrue(selected(main.modeTab) && !selected(main.saverTab) && !selected(main.consumptionTab));
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CustomModeActivity.class.getName(), started.intent.getComponent().getClassName());
        // Masking keeps the low 16 bits, where the request code sits even if a fragment index was
        // packed above it.
        assertEquals(2, started.requestCode & 0xffff);

        pager.setCurrentItem(2);
        idle(1000);
        assertTrue(selected(main.consumptionTab) && !selected(main.modeTab));
        assertSame(pager, main.consumptionFragment.getView().getParent());
        assertNotEquals(View.VISIBLE, fab.getVisibility());
    }

    @Test
    public void b2_updateDialogWhenServerVersionIsHigher() throws Exception {
        MainActivity main = startAndCheck();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.screen_update_title), shadowOf(dialog).getTitle().toString());
        // The positive button must open the market details URI for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void b2_updateCheckErrorShowsNothingAndNextStartSkipsCheck() throws Exception {
        // With null served for the version path, the check ends without showing a dialog.
        server.serve(VERSION, null);
        startAndCheck();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A second start, followed by 100 ms of real time, sends no new request, so the count
        // stays at 1.
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(100);
        assertEquals(1, server.requests);
    }
}
