/*
 * Unchecked signal for a DEVICES_EXCEED result from login or credentials.
 */
package com.bradaza.caketube.exceptions;

public class DevicesExceedException extends RuntimeException {
}
