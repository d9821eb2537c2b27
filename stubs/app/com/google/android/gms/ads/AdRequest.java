/*
 * Plain stand-in for the Google Mobile Ads SDK: the ad service is not rebuilt. It reports loading
 * through the listener and shows a placeholder.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
