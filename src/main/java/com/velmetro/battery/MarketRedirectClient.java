package com.velmetro.battery;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MarketRedirectClient extends WebViewClient {
    final WebBroActivity webActivity;

    MarketRedirectClient(WebBroActivity webBroActivity) {
        super();
        webActivity = webBroActivity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.e("webview_url", url);
        // Stops the WebView load, opens the link through openDownloadLink and closes the activity.
        // If either call throws, the trace is printed and the activity stays open.
        if (url.startsWith("market://", 0)) {
            view.stopLoading();
            try {
                webActivity.openDownloadLink(webActivity, url);
                webActivity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
