/*
 * Unchecked signal for a TRAFFIC_EXCEED result when requesting credentials.
 */
package com.bradaza.caketube.exceptions;

public class TrafficExceedException extends RuntimeException {
}
