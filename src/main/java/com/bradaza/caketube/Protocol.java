/*
 * The two transports that connections and credentials requests can use.
 */
package com.bradaza.caketube;

public enum Protocol {
    TCP,
    UDP
}
