/*
 * Plain stand-in for the Facebook Audience Network SDK (obfuscated names as the app calls them):
 * the ad service is not rebuilt. It reports loading through the listener and shows a placeholder.
 */
package com.facebook.ads;

/** Ad listener. */
public interface e {
    /** Clicked. */
    void b(b ad);

    /** Failed to load. */
    void a(b ad, d error);

    /** Impression logged. */
    void c(b ad);

    /** Loaded. */
    void a(b ad);
}
