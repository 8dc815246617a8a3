/* Stand-in for the DU ad SDK's error object (obfuscated com.duapps.ad.a_2; the SDK is not rebuilt here): reported when a load finds no network. */
package com.duapps.ad;

public class a_2 {
}
