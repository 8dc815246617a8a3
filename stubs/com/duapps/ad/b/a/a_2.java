/* Stand-in for the DU ad SDK's data of one ad delivered by com.duapps.ad.e.b_2 (obfuscated com.duapps.ad.b.a.a_2; not rebuilt here): plain text, no images. */
package com.duapps.ad.b.a;

import android.view.View;

public class a_2 {
    private final String title;
    private final String body;
    private final String callToAction;
    private View registeredView;

    public a_2(int placementId) {
        title = "Ad " + placementId;
        body = "A plain ad for placement " + placementId + ".";
        callToAction = "Open";
    }

    /** Title. */
    public String f() {
        return title;
    }

    /** Body text. */
    public String e() {
        return body;
    }

    /** Call to action. */
    public String d() {
        return callToAction;
    }

    /** Icon URL: served ads have none. */
    public String c() {
        return null;
    }

    /** Large image URL: served ads have none. */
    public String b() {
        return null;
    }

    /** Registers the view that takes the ad's clicks. */
    public void a(View view) {
        registeredView = view;
    }

    /** Releases the ad. */
    public void g() {
        registeredView = null;
    }
}
