/*
 * Formats byte counts as readable text, either scaled with a unit prefix or as whole megabytes.
 */
package com.miterex.androvpn.activity;

import java.util.Locale;

public class FileSizeFormatter {
    public static String formatBytes(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Counts below one unit, including negatives, skip scaling, so 512 gives "512 B". This
        // also keeps exp at 1 or more below, which avoids charAt(-1).
        if (bytes < unit) return bytes + " B";
        // The exponent is the floor of log base unit. For 1536 bytes in binary mode,
        // log(1536)/log(1024) is about 1.06, so exp is 1, the prefix is "Ki", and 1536/1024 yields
        // "1.5 KiB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static String formatMegabytes(long bytes) {
        // Always uses binary megabytes. For example, 1572864 bytes gives 1.5, which "%.0f" rounds
        // half up to "2".
        double mb = bytes / 1024.0 / 1024.0;
        // round to 0 digits
        return String.valueOf(String.format(Locale.getDefault(), "%.0f", mb));
    }
}
