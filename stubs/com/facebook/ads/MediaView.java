/* Stand-in for Facebook Audience Network's com.facebook.ads.MediaView (not rebuilt here): an empty view, as served ads have no media. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class MediaView extends View {
    private NativeAd nativeAd;

    public MediaView(Context context) {
        super(context);
    }

    /**
     * Only keeps the ad; Audience Network's MediaView shows the ad's media.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
