/*
 * Plain stand-in for the Quantcast measurement SDK: the analytics service is not rebuilt. Events
 * are logged only.
 */
package com.quantcast.measurement.service;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class QuantcastClient {
    private static final String TAG = "Quantcast";

    public static void startQuantcast(Context context, String apiKey, String userId, String[] labels) {
        Log.i(TAG, "start " + apiKey + " " + Arrays.toString(labels));
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event " + event);
    }
}
