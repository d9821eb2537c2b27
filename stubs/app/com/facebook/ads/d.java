/*
 * Plain stand-in for the Facebook Audience Network SDK (obfuscated names as the app calls them):
 * the ad service is not rebuilt. It reports loading through the listener and shows a placeholder.
 */
package com.facebook.ads;

/** An ad error. */
public class d {
    private final String message;

    public d(String message) {
        this.message = message;
    }

    /** The error message. */
    public String b() {
        return message;
    }
}
