/*
 * Logout answer; OK() builds one locally whose result is "OK".
 */
package com.bradaza.caketube.pojo;

public class LogoutResponse extends Response {

    public static LogoutResponse OK() {
        LogoutResponse response = new LogoutResponse();
        response.setResult("OK");
        return response;
    }
}
