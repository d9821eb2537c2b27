/*
 * Unchecked signal for SERVER_UNAVAILABLE, and also for unknown credentials results.
 */
package com.bradaza.caketube.exceptions;

public class ServerUnavailableException extends RuntimeException {

    public ServerUnavailableException() {
    }

    public ServerUnavailableException(String message) {
        super(message);
    }
}
