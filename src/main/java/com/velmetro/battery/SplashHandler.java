package com.velmetro.battery;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Opens MainActivity and finishes the splash screen on any message, whatever its code.
 */
class SplashHandler extends Handler {
    final SplashActivity splashActivity;
    SplashHandler(SplashActivity activity) {
        super();
        this.splashActivity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        Intent intent = new Intent(splashActivity.getApplicationContext(), MainActivity.class);
        splashActivity.startActivity(intent);
        splashActivity.finish();
    }
}
