package com.bradaza.caketube;

/**
 * Marks an app-supplied provider of the VPN notification's appearance, handed to
 * AFClientService.Builder.setVPNNotificationProvider.
 */
public interface VPNNotificationProvider {
}
