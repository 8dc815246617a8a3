/* Stand-in for Facebook Audience Network's com.facebook.ads.AdError (not rebuilt here): reported when a load finds no network. */
package com.facebook.ads;

public class AdError {

    AdError() {
    }
}
