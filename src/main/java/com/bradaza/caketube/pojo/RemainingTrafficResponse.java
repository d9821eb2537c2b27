/*
 * Traffic quota answer parsed from JSON. MainActivity shows the remaining figure and the limit
 * side by side, both converted to megabytes.
 */
package com.bradaza.caketube.pojo;

/**
 * Traffic figures in bytes.
 */
public class RemainingTrafficResponse extends Response {
    private long trafficLimit;
    private long trafficUsed;
    private long trafficRemaining;

    public long getTrafficLimit() {
        return trafficLimit;
    }

    public long getTrafficUsed() {
        return trafficUsed;
    }

    public long getTrafficRemaining() {
        return trafficRemaining;
    }
}
