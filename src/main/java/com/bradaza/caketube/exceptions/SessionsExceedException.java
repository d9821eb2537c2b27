/*
 * Unchecked signal for a SESSIONS_EXCEED result when requesting credentials.
 */
package com.bradaza.caketube.exceptions;

public class SessionsExceedException extends RuntimeException {
}
