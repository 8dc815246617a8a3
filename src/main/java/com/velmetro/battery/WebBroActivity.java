package com.velmetro.battery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import cm.du.go.battery.doctor.R;

import com.crashlytics.android.Crashlytics;

public class WebBroActivity extends android.support.v7.app.AppCompatActivity {

    private WebView webView;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_bro);
        webView = (WebView) findViewById(R.id.webview);
        MarketRedirectClient marketRedirectClient = new MarketRedirectClient(this);
        webView.setWebViewClient(marketRedirectClient);
        Intent intent = getIntent();
        if (intent != null) {
            // The address comes only from the launching intent; nothing else sets it.
            url = intent.getStringExtra("intent_url_extra");
            webView.loadUrl(url);
        }
    }

    /**
     * Opens download link in Google Play when it is installed, otherwise in any viewer
     */
    public void openDownloadLink(Context context, String link) {
        // A null context means there is nothing to start an activity from, so nothing is opened.
        if (context == null) {
            return;
        }

        if (link.startsWith("com.")) {
            link = "market://details?id=" + link;
        }


        try {
            if (!isPlayStoreInstalled(context)) {
                Uri uri = Uri.parse(link);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e("WebbroActivity", "cannot open brower download application");
                }
            } else {
                Uri uri = Uri.parse(link);

                // Finds the store's launcher activity so the view intent can be pinned to it.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setPackage("com.android.vending");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = intent.resolveActivity(context.getPackageManager());
                String playStoreActivity = cn == null ? null : cn.getClassName();

                Intent gPlayIntent = new Intent(Intent.ACTION_VIEW, uri);

                if (!(context instanceof Activity)) {
                    gPlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // Only when a class name was found is the intent pinned to the store, so the link
                // opens there rather than in a chooser. Otherwise the system picks a handler.
                if (playStoreActivity != null && !playStoreActivity.equals("") && !playStoreActivity.equals("null")) {
                    gPlayIntent.setClassName("com.android.vending", playStoreActivity);
                }
                try {
                    context.startActivity(gPlayIntent);
                } catch (Exception e) {
                    Log.e("WebbroActivity", "cannot open brower download application");
                }
            }
        } catch (ActivityNotFoundException anf) {
            // Errors that escape the inner handlers are logged to Crashlytics instead of crashing.
            Crashlytics.logException(anf);
        } catch (Throwable e) {
            Crashlytics.logException(e);
        }
    }

    private boolean isPlayStoreInstalled(Context context) {

        PackageInfo playStorePakage = null;
        try {
            // Looks up the com.android.vending package; when it is absent, getPackageInfo throws
            // NameNotFoundException and the result stays null.
            playStorePakage = context.getPackageManager().getPackageInfo("com" +
                    ".android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // True only when the lookup returned package info.
        return playStorePakage != null ? true : false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (webView != null) {
            // Also stops any page still loading in the WebView.
            webView.stopLoading();
        }
    }
}
