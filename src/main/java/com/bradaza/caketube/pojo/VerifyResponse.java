/*
 * Verify answer, carrying only the inherited result and error fields.
 */
package com.bradaza.caketube.pojo;

public class VerifyResponse extends Response {
}
