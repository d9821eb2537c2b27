/*
 * Reads the OpenVPN template resource fully as UTF-8 text, then fills its format placeholders with
 * one server's credentials and returns the finished config as a string. A read failure surfaces as
 * ApiException.
 */
package com.bradaza.caketube;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Builds an OpenVPN client config from the template in res/raw/openvpn_template.
 */
public class VPNConfig {

    /**
     * The template's placeholders are, in order: protocol, ip, port, username, password, cert.
     */
    public static String createVPNConfigFromTemplate(Context context, String protocol, String ip, int port,
                                                     String username, String password, String cert) {
        String template = readTemplate(context);
        // Locale.US makes %d print the port in ASCII digits on any device locale, so 1194 always
        // reads as 1194.
        return String.format(Locale.US, template, protocol, ip, port, username, password, cert);
    }

    private static String readTemplate(Context context) {
        InputStream in = context.getResources().openRawResource(R.raw.openvpn_template);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are decoded only after the whole stream is buffered. A multi-byte
            // character split across two 4096-byte reads therefore stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new ApiException(e);
        } finally {
            try {
                // A close failure is swallowed so it cannot hide the returned text or the
                // ApiException already thrown.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
