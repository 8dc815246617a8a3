/* Stand-in for the DU ad SDK's error object com.duapps.ad.AdError (the SDK is not rebuilt here): reported when a load finds no network. */
package com.duapps.ad;

public class AdError {
}
