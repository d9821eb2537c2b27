/*
 * Plain stand-in for the Facebook Audience Network SDK (obfuscated names as the app calls them):
 * the ad service is not rebuilt. It reports loading through the listener and shows a placeholder.
 */
package com.facebook.ads;

import android.content.Context;

/** A native ad. */
public class n implements b {
    private final Context context;
    private final String placementId;
    private e listener;

    public n(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /** Sets the listener. */
    public void a(e listener) {
        this.listener = listener;
    }

    /** Loads the ad: an empty placement id fails, any other loads. */
    public void c() {
        if (listener == null) {
            return;
        }
        if (placementId == null || placementId.isEmpty()) {
            listener.a(this, new d("No placement id"));
        } else {
            listener.a(this);
        }
    }
}
