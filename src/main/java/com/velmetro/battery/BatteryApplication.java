/*
 * Sets up process-wide services once when the app process starts: crash reporting, a shared
 * disk-cached HTTP client, the native ad manager, the image loader, analytics, the Facebook SDK, a
 * single background thread, the core battery service and the database. The HTTP client, database
 * master and executor are held in static fields, so other code reaches them without a context, but
 * each stays null until onCreate has assigned it.
 */
package com.velmetro.battery;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import okhttp3.OkHttpClient;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.velmetro.battery.ads.NativeAdViewManager;
import com.velmetro.battery.dao.DaoMaster;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application for Battery
 */

public class BatteryApplication extends Application {
    /**
     * Single worker thread, so tasks submitted here run one at a time in submission order.
     */
    public static ExecutorService backgroundExecutor;
    /**
     * Stays null if opening the database in onCreate throws, so callers of getDaoMaster must allow
     * for a null result.
     */
    private static DaoMaster daoMaster;
    private static OkHttpClient httpClient;

    /**
     * get daoMaster
     */
    public static DaoMaster getDaoMaster() {
        return daoMaster;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //crash report
        Fabric.with(this, new Crashlytics());

        initHttpClient();

        NativeAdViewManager.getInstance()
                .init(this.getApplicationContext(), 0, "http://dl.example/battery/battery_doctor_new_adCache.json");

        //image loader with a 10 MB cache
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this).memoryCacheSize(10485760).build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);

        com.flurry.android.FlurryAgent.setLogEnabled(false);
        //init flurry
        com.flurry.android.FlurryAgent.init(BatteryApplication.this, "YOUR_FLURRY_API_KEY");
        com.flurry.android.FlurryAgent.setContinueSessionMillis(90000L);
        com.flurry.android.FlurryAgent.setCaptureUncaughtExceptions(false);
        // init fb
        FacebookSdk.sdkInitialize(this.getApplicationContext());

        backgroundExecutor = Executors.newSingleThreadExecutor();

        Intent bgServiceIntent = new Intent(this, BatteryCoreService.class);
        // Started on every process start, before the database is opened below.
        startService(bgServiceIntent);

        // A failure while opening the database is only printed, which leaves daoMaster null rather
        // than stopping the app.
        try {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "battery-db", null);
            SQLiteDatabase db = helper.getWritableDatabase();
            daoMaster = new DaoMaster(db);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * init internet client
     */
    private void initHttpClient() {
        // Responses are cached on disk under the app cache directory, capped at 10 * 1024 * 1024 =
        // 10,485,760 bytes, the same size as the image loader's memory cache.
        okhttp3.Cache cache = new okhttp3.Cache(new File(getCacheDir(), "httpCache"), 10 * 1024 * 1024);
        httpClient = new OkHttpClient.Builder().cache(cache).build();
    }

    /**
     * get internet client
     */
    public static OkHttpClient getHttpClient() {
        return httpClient;
    }
}
