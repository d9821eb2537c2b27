/*
 * Plain stand-in for the Facebook Audience Network SDK: the ad service is not rebuilt. It reports loading
 * through the listener and shows a placeholder.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class NativeAdView {

    public enum Type {
        HEIGHT_120(120);

        private final int dp;

        Type(int dp) {
            this.dp = dp;
        }
    }

    /** A placeholder view of the template's height. */
    public static View render(Context context, NativeAd ad, Type type) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setTextColor(Color.BLACK);
        view.setHeight((int) (type.dp * context.getResources().getDisplayMetrics().density));
        return view;
    }
}
