/* Stand-in for the DU ad SDK's data of one ad delivered by com.duapps.ad.list.DuNativeAdsManager, com.duapps.ad.entity.strategy.NativeAd (not rebuilt here): plain text, no images. */
package com.duapps.ad.entity.strategy;

import android.view.View;

public class NativeAd {
    private final String title;
    private final String body;
    private final String callToAction;
    private View registeredView;

    public NativeAd(int placementId) {
        title = "Ad " + placementId;
        body = "A plain ad for placement " + placementId + ".";
        callToAction = "Open";
    }

    /** Title. */
    public String getAdTitle() {
        return title;
    }

    /** Body text. */
    public String getAdBody() {
        return body;
    }

    /** Call to action. */
    public String getAdCallToAction() {
        return callToAction;
    }

    /** Icon URL: served ads have none. */
    public String getAdIconUrl() {
        return null;
    }

    /** Large image URL: served ads have none. */
    public String getAdCoverImageUrl() {
        return null;
    }

    /** Registers the view that takes the ad's clicks. */
    public void registerViewForInteraction(View view) {
        registeredView = view;
    }

    /** Releases the ad. */
    public void destroy() {
        registeredView = null;
    }
}
