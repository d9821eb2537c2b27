package com.bradaza.caketube.pojo;

import com.bradaza.caketube.Protocol;
import com.bradaza.caketube.exceptions.DevicesExceedException;

/**
 * VPN credentials for one server. protocol is "tcp" or "udp"; expireTime is in milliseconds since
 * the epoch.
 */
public class CredentialsResponse extends Response {
    private String protocol;
    private String ip;
    private int port;
    private String username;
    private String password;
    private String openvpnCert;
    private long expireTime;

    public String getProtocol() {
        return protocol;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getOpenvpnCert() {
        return openvpnCert;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isProtocolEquals(Protocol protocol) {
        return protocol != null && protocol.name().equalsIgnoreCase(this.protocol);
    }

    /**
     * DEVICES_EXCEED maps to its exception; every other result is left to the caller.
     */
    public Throwable resultAsThrowable() {
        if ("DEVICES_EXCEED".equals(getResult())) {
            return new DevicesExceedException();
        }
        return null;
    }
}
