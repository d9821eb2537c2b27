/*
 * Plain stand-in for the Google Mobile Ads SDK: the ad service is not rebuilt. It reports loading
 * through the listener and shows a placeholder.
 */
package com.google.android.gms.ads;

public interface AdListener {
    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();

    void onAdLoaded();
}
