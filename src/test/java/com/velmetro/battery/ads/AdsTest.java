/*
 * Checks the native-ad layer by opening the app's screens, running the main looper so ad loads
 * finish, and reading the title bound in each ad slot. NativeAdViewManager is one shared instance
 * across tests, so setUp empties its ad map and loading map and zeroes lastUpdateTime before each
 * test. The slot helper climbs from an ad title to its NativeAdViewLayout, asserts that the
 * container and the layout are both visible, and returns the text. One test points cacheTimeUrl at
 * a local TestHost.Server and drives the config refresh with ACTION_TIME_TICK broadcasts. Another
 * test ages a stored ad past its interval to force a reload.
 */
package com.velmetro.battery.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.CheckBatteryActivity;
import com.velmetro.battery.CleanRunningAppActivity;
import com.velmetro.battery.GiftAddActivity;
import com.velmetro.battery.LockScreenActivity;
import com.velmetro.battery.MainActivity;
import com.velmetro.battery.TestHost;
import com.velmetro.battery.ads.adsbean.NativeAdBase;
import com.velmetro.battery.data.prefs.SettingsPrefs;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Application app;
    private NativeAdViewManager ads;

    @Before
    public void setUp() {
        TestHost.pauseFrames();
        app = RuntimeEnvironment.getApplication();
        ads = NativeAdViewManager.getInstance();
        // The manager keeps ads and in-flight loads from earlier tests. Clearing both maps makes
        // each screen start its own load, and zeroing lastUpdateTime drops any update time an
        // earlier test recorded.
        ads.allNativeAdBaseMaps.clear();
        ads.loadingMaps.clear();
        ads.lastUpdateTime = 0;
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms in total, as ten 10 ms steps, and runs
        // whatever falls due at each step.
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The title of the ad bound in a slot; the slot and its ad view must show. */
    private static String slot(View root, int containerId) {
        View container = root.findViewById(containerId);
        assertEquals(View.VISIBLE, container.getVisibility());
        View title = container.findViewById(R.id.txt_adview_title_in_bigadviewtype);
        // Walks up the parents from the title until it reaches a NativeAdViewLayout. If no such
        // layout encloses the title, the walk ends in an exception at the top of the view tree and
        // the test fails.
        View layout = title;
        while (!(layout instanceof NativeAdViewLayout)) {
            layout = (View) layout.getParent();
        }
        assertEquals(View.VISIBLE, layout.getVisibility());
        return ((TextView) title).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup() takes the activity through create, start and resume. The looper then runs so
        // that ad loads posted during startup are bound before any assertion.
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    private void installFacebook() {
        // Registers a launcher activity for the package com.facebook.katana with the shadow
        // package manager, so that a query for ACTION_MAIN/CATEGORY_LAUNCHER activities returns
        // it. l1 relies on this to make init with AUTOTYPE pick LOADFACEBOOK.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.facebook.katana";
        info.activityInfo.name = "com.facebook.katana.LoginActivity";
        info.nonLocalizedLabel = "Facebook";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    @Test
    public void k1_giftPageShowsTwoAdSlotsAndBackCloses() {
        GiftAddActivity gift = open(GiftAddActivity.class);
        // In the default mode the gift page's two slots show "Ad 6" and "Ad 7", the same titles as
        // the gift-wall entries in l2's second row of expected titles.
        assertEquals("Ad 6", slot(gift.getWindow().getDecorView(), R.id.adViewContainer));
        assertEquals("Ad 7", slot(gift.getWindow().getDecorView(), R.id.linear_ad_container));
        gift.findViewById(R.id.iv_back).performClick();
        assertTrue(gift.isFinishing());
    }

    @Test
    public void l1_adNetworkFollowsFacebookAppAndConfigRefreshesOnTimeTick() throws Exception {
        // Before any init, currentAdType is LOADBAIDU. Once the launcher entry exists, init with
        // AUTOTYPE switches it to LOADFACEBOOK.
        assertEquals(NativeAdViewManager.LOADBAIDU, ads.currentAdType);
        installFacebook();
        ads.init(app, NativeAdViewManager.AUTOTYPE, null);
        assertEquals(NativeAdViewManager.LOADFACEBOOK, ads.currentAdType);

        TestHost.Server server = new TestHost.Server();
        try {
            // The config URL is replaced by reflection with the local server's address for the
            // cache-time JSON path, and the server counts the requests it receives.
            ReflectionHelpers.setField(ads, "cacheTimeUrl", server.url("/battery/battery_doctor_new_adCache.json"));
            SharedPreferences stored = app.getSharedPreferences("sharePreferences_cachetime", 0);
            open(GiftAddActivity.class);
            NativeAdBase shown = ads.allNativeAdBaseMaps.get("YOUR_FB_PLACEMENT_ID_GIFT_WALL");
            // Before any config arrives, the gift-wall ad carries a 1_200_000 ms interval. After
            // the fetch that the tick triggers, the same object carries 600_000 ms.
            assertEquals(1_200_000, shown.getIntervalTime());
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            idle();
            // Polls at most 1500 times with a 10 ms sleep, about 15 s in all, until the cache-time
            // preferences hold "allads_cachetime", which marks the stored response.
            for (int i = 0; i < 1500 && !stored.contains("allads_cachetime"); i++) {
                Thread.sleep(10);
            }
            // The fetched values are checked in the static allCacheTimes map (cacheTime and duID
            // per placement id), in the stored update_time_from_service, and in SettingsPrefs'
            // interstitial interval.
            assertEquals(600_000, NativeAdViewManager.allCacheTimes.get("YOUR_FB_PLACEMENT_ID_SAVER").cacheTime);
            assertEquals("0007", NativeAdViewManager.allCacheTimes.get("YOUR_FB_PLACEMENT_ID_GIFT_WALL_BOTTOM_NEW").duID);
            assertEquals(3_600_000, stored.getLong("update_time_from_service", 0));
            assertEquals(7_200_000, SettingsPrefs.getInterstitialInterval(app));
            assertEquals(600_000, shown.getIntervalTime());
            // A second tick right after the fetch starts no new fetch, so the server still counts
            // exactly one request.
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            idle();
            assertEquals(1, server.requests);
        } finally {
            server.stop();
        }
    }

    @Test
    public void l2_everyAdSlotLoadsAndBindsInBothModes() {
        SettingsPrefs.recordUpdateCheck(app);
        String[][] modes = {
                {"Ad YOUR_FB_PLACEMENT_ID_SAVER", "Ad YOUR_FB_PLACEMENT_ID_CHECK_BATTERY",
                        "Ad YOUR_FB_PLACEMENT_ID_CLEARFINISH", "Ad YOUR_FB_PLACEMENT_ID_CLEARFINISH2",
                        "Ad YOUR_FB_PLACEMENT_ID_GIFT_WALL", "Ad YOUR_FB_PLACEMENT_ID_GIFT_WALL_BOTTOM_NEW",
                        "Ad YOUR_FB_PLACEMENT_ID_UNLOCK"},
                {"Ad 1", "Ad 5", "Ad 2", "Ad 3", "Ad 6", "Ad 7", "Ad 4"}};
        // Modes 1 and 2 are passed straight to init. Row mode-1 of the table holds the expected
        // titles: mode 1 names each placement id, mode 2 shows a numbered ad.
        for (int mode = 1; mode <= 2; mode++) {
            ads.init(app, mode, null);
            // The ad map is cleared after each init so that ads stored under mode 1 are not bound
            // again in mode 2.
            ads.allNativeAdBaseMaps.clear();
            String[] t = modes[mode - 1];
            View home = open(MainActivity.class).getWindow().getDecorView();
            assertEquals(t[0], slot(home, R.id.mainpage_ad_container));
            assertEquals(t[1], slot(open(CheckBatteryActivity.class).getWindow().getDecorView(), R.id.cardview_container));
            View clean = open(CleanRunningAppActivity.class).getWindow().getDecorView();
            assertEquals(t[2], slot(clean, R.id.ad_container));
            assertEquals(t[3], slot(clean, R.id.ad_container2));
            View gift = open(GiftAddActivity.class).getWindow().getDecorView();
            assertEquals(t[4], slot(gift, R.id.adViewContainer));
            assertEquals(t[5], slot(gift, R.id.linear_ad_container));
            assertEquals(t[6], slot(open(LockScreenActivity.class).getWindow().getDecorView(), R.id.adViewContainer));
        }
    }

    @Test
    public void l2_storedAdIsReusedUntilItsCacheTimeEnds() {
        open(GiftAddActivity.class);
        NativeAdBase first = ads.allNativeAdBaseMaps.get("YOUR_FB_PLACEMENT_ID_GIFT_WALL");
        // Without idle(), the second gift page must bind the stored ad during setup: its slot is
        // visible at once and no load is pending.
        GiftAddActivity again = Robolectric.buildActivity(GiftAddActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.adViewContainer).getVisibility());
        assertTrue(ads.loadingMaps.isEmpty());
        // Setting mLastLoadTime 1_201_000 ms in the past puts the ad 1 s beyond its 1_200_000 ms
        // interval. The next page still shows the slot but starts a load, and after idle() the map
        // holds a different ad object with the same title.
        ReflectionHelpers.setField(first, "mLastLoadTime", System.currentTimeMillis() - 1_201_000);
        GiftAddActivity late = Robolectric.buildActivity(GiftAddActivity.class).setup().get();
        assertEquals(View.VISIBLE, late.findViewById(R.id.adViewContainer).getVisibility());
        assertFalse(ads.loadingMaps.isEmpty());
        idle();
        NativeAdBase fresh = ads.allNativeAdBaseMaps.get("YOUR_FB_PLACEMENT_ID_GIFT_WALL");
        assertNotSame(first, fresh);
        assertEquals("Ad 6", slot(late.getWindow().getDecorView(), R.id.adViewContainer));
    }
}
