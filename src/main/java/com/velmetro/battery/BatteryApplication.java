package com.velmetro.battery;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import c.at;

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
     * Shared by callers; with one thread, submitted tasks run one at a time in submission order.
     */
    public static ExecutorService backgroundExecutor;
    private static DaoMaster daoMaster;
    private static c.ar httpClient;

    /**
     * get daoMaster
     */
    public static DaoMaster getDaoMaster() {
        // Stays null if opening the database in onCreate throws, so callers must handle a null
        // result.
        return daoMaster;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //crash report
        Fabric.with(this, new Crashlytics());

        initHttpClient();

        NativeAdViewManager.getmNativeManagerInstance()
                .init(this.getApplicationContext(), 0, "http://dl.example/battery/battery_doctor_new_adCache.json");

        //image loader with a 10 MB cache
        com.a.a.b.h config = new com.a.a.b.j(this).a(10485760).a();
        com.a.a.b.g_2.a().a(config);

        com.flurry.android.a_2.a(false);
        //init flurry
        com.flurry.android.a_2.a(BatteryApplication.this, "YOUR_FLURRY_API_KEY");
        com.flurry.android.a_2.a(90000L);
        com.flurry.android.a_2.b(false);
        // init fb
        FacebookSdk.sdkInitialize(this.getApplicationContext());

        backgroundExecutor = Executors.newSingleThreadExecutor();

        Intent bgServiceIntent = new Intent(this, BatteryCoreService.class);
        startService(bgServiceIntent);

        try {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "battery-db", null);
            SQLiteDatabase db = helper.getWritableDatabase();
            daoMaster = new DaoMaster(db);
        } catch (Exception e) {
            // A failure is only logged; startup continues with daoMaster left null.
            e.printStackTrace();
        }


    }

    /**
     * init internet client
     */
    private void initHttpClient() {
        // 10 * 1024 * 1024 = 10485760 bytes, the same 10 MB as the image cache set up in onCreate.
        c.d_2 cache = new c.d_2(new File(getCacheDir(), "httpCache"), 10 * 1024 * 1024);
        httpClient = new at().a(cache).a();
    }

    /**
     * get internet client
     */
    public static c.ar getHttpClient() {
        // Null until onCreate has run initHttpClient.
        return httpClient;
    }
}
