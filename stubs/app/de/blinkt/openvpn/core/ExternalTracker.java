/*
 * Stand-in for the OpenVPN for Android engine's tracking broadcast: the engine can't be had here.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;

public class ExternalTracker {
    public static final String ACTION_TRACK = "de.blinkt.openvpn.TRACK";

    public static Intent trackingIntent(String category, String action, String label) {
        return new Intent(ACTION_TRACK)
                .putExtra("category", category)
                .putExtra("action", action)
                .putExtra("label", label);
    }
}
