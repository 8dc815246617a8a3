/*
 * Launch screen that waits briefly, then opens MainActivity through SplashHandler and closes
 * itself. On the first run where the clean folder is ready, it also asks the launcher for two home
 * screen shortcuts, for this app and for the optimize screen.
 */
package com.velmetro.battery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import cm.du.go.battery.doctor.R;

import com.velmetro.battery.data.prefs.SettingsPrefs;
import com.velmetro.battery.util.ui.CleanFolderManager;

public class SplashActivity extends BaseActivity {

    Handler handler = new SplashHandler(this);
    private LinearLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_splash);
        rootView = (LinearLayout) findViewById(R.id.activity_splash_root_view);
        rootView.setBackgroundResource(R.drawable.lockscreen_bg);
        // Normal wait in milliseconds before moving on.
        long delay = 300;
        // Shortcuts are installed only when the clean folder is ready and none were made before;
        // the flag prevents asking again on later launches.
        if (CleanFolderManager.getInstance().ensureCleanFolder(this)) {
            if (!SettingsPrefs.isShortcutCreated(getApplicationContext())) {
                ShortCutSaverActivity_Alter.installShortcut(getApplicationContext());
                installShortcut(getApplicationContext());
                SettingsPrefs.markShortcutCreated(getApplicationContext());
                // Waits longer after asking for the shortcuts.
                delay = 1000;
            }
        }
        // SplashHandler ignores the message code and opens MainActivity for any message.
        handler.sendEmptyMessageDelayed(1, delay);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replaces the layout with an empty view so the old view tree is no longer held by the
        // window.
        setContentView(new View(this));
        rootView = null;
        // Drops the pending delayed message so MainActivity is not opened after this activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Asks the launcher for a shortcut named by app_name with the launcher icon that opens this
     * splash screen; "duplicate" false asks it not to add a second copy.
     */
    public static void installShortcut(Context context) {

        Resources res = context.getResources();
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClassName(context, SplashActivity.class.getName());
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                res.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, BitmapFactory.decodeResource(res, R.mipmap.ic_launcher));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        context.sendBroadcast(intent);
    }
}
