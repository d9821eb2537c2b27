/*
 * Routes formatted log lines to android.util.Log under one fixed tag. Every method does nothing
 * until the shared loggable flag is set.
 */
package com.bradaza.caketube;

import android.util.Log;

/**
 * SDK log output to android.util.Log, written only while loggable is set. Messages take
 * String.format-style arguments.
 */
public class Logger {
    private static final String TAG = "CakeTube";

    /**
     * Starts false, so nothing is written until some caller turns it on for the whole process.
     */
    public static boolean loggable;

    public static void d(String format, Object... args) {
        if (loggable) {
            Log.d(TAG, format(format, args));
        }
    }

    public static void i(String format, Object... args) {
        if (loggable) {
            Log.i(TAG, format(format, args));
        }
    }

    public static void e(String format, Object... args) {
        if (loggable) {
            Log.e(TAG, format(format, args));
        }
    }

    public static void e(Throwable throwable, String format, Object... args) {
        if (loggable) {
            Log.e(TAG, format(format, args), throwable);
        }
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is used as is, so d("50% done") logs cleanly instead of
        // String.format failing on the stray %.
        return args.length == 0 ? format : String.format(format, args);
    }
}
