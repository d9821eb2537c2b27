/*
 * Plain stand-in for the Google Mobile Ads SDK (obfuscated names as the app calls them): the ad
 * service is not rebuilt. It reports loading through the listener and shows a placeholder.
 */
package com.google.android.gms.ads;

/** An ad request. */
public class c_2 {

    /** Builds a request. */
    public static class a_2 {
        /** Builds it. */
        public c_2 a() {
            return new c_2();
        }
    }
}
