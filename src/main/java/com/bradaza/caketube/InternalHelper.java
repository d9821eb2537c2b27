/*
 * Static helpers that describe the device and its network: a display name built from the build
 * manufacturer and model, the mobile country and network codes split from the telephony network
 * operator string, and the secure Android ID. The carrier helpers catch every error and return
 * null instead.
 */
package com.bradaza.caketube;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class InternalHelper {

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // When the model already starts with the manufacturer, only the model is used so the name
        // does not appear twice; otherwise the two are joined with a space.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest as is; null or empty input gives an
     * empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Returns the cellular MNC.
     * @param context The context to use
     * @return the cellular MNC.
     */
    public static String getCellularMnc(Context context) {
        try {
            TelephonyManager telyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telyManager == null)
                return null;
            // The operator string is the three-digit MCC followed by the MNC, so 310260 gives MCC
            // 310 and MNC 260.
            String carrierCodeStr = telyManager.getNetworkOperator();
            if (TextUtils.isEmpty(carrierCodeStr))
                return null;
            // Strings shorter than five characters give null, and parsing drops leading zeros, so
            // 00101 yields MNC 1.
            if (carrierCodeStr.length() > 4) {
                return Integer.toString(Integer.parseInt(carrierCodeStr.substring(3)));
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns the cellular MCC.
     * @param context The context to use
     * @return the cellular MCC.
     */
    public static String getCellularMcc(Context context) {
        try {
            TelephonyManager telyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telyManager == null)
                return null;
            String carrierCodeStr = telyManager.getNetworkOperator();
            if (TextUtils.isEmpty(carrierCodeStr))
                return null;
            // Same length check as the MNC, but the first three digits are parsed, so 00101 yields
            // MCC 1.
            if (carrierCodeStr.length() > 4) {
                return Integer.toString(Integer.parseInt(carrierCodeStr.substring(0,3)));
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getAndroidId(Context ctx){
        return Settings.Secure.getString(ctx.getContentResolver(), "android_id");
    }

}
