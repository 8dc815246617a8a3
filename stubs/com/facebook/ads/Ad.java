/* Stand-in for Facebook Audience Network's com.facebook.ads.Ad (an ad service, not rebuilt here): the type handed to AdListener. */
package com.facebook.ads;

public interface Ad {
}
