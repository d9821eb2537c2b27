/*
 * Plain stand-in for the Google Mobile Ads SDK (obfuscated names as the app calls them): the ad
 * service is not rebuilt. It reports loading through the listener and shows a placeholder.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** An interstitial ad: loads on the main looper, shows a placeholder toast. */
public class g {
    private final Context context;
    private String adUnitId;
    private a_2 listener;

    public g(Context context) {
        this.context = context;
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the listener. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads the ad; the outcome reaches the listener set by then. */
    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.a(1);
                } else {
                    listener.a();
                }
            }
        });
    }

    /** Shows the ad. */
    public void a() {
        Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.b();
        }
    }
}
