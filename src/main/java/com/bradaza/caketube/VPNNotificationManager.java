/*
 * Process-wide static store for the notification provider and the traffic-stats flag. Each setter
 * overwrites the previous value.
 */
package com.bradaza.caketube;

/**
 * Keeps the notification settings that AFClientService.init hands over.
 */
public class VPNNotificationManager {
    private static VPNNotificationProvider provider;
    private static boolean provideTrafficStats;

    public static void setProvider(VPNNotificationProvider notificationProvider) {
        provider = notificationProvider;
    }

    public static void setProvideTrafficStats(boolean provide) {
        provideTrafficStats = provide;
    }
}
