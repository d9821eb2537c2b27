/*
 * Plain stand-in for the Google Mobile Ads SDK (obfuscated names as the app calls them): the ad
 * service is not rebuilt. It reports loading through the listener and shows a placeholder.
 */
package com.google.android.gms.ads;

/** Ad listener. */
public interface a_2 {
    /** Failed to load, with an error code. */
    void a(int errorCode);

    /** Opened. */
    void b();

    /** Left the application. */
    void c();

    /** Closed. */
    void d();

    /** Loaded. */
    void a();
}
