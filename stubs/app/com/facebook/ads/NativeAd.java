/*
 * Plain stand-in for the Facebook Audience Network SDK: the ad service is not rebuilt. It reports loading
 * through the listener and shows a placeholder.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
    private final Context context;
    private final String placementId;
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads the ad: an empty placement id fails, any other loads. */
    public void loadAd() {
        if (listener == null) {
            return;
        }
        if (placementId == null || placementId.isEmpty()) {
            listener.onError(this, new AdError("No placement id"));
        } else {
            listener.onAdLoaded(this);
        }
    }
}
