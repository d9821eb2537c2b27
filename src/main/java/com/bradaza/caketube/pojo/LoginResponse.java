/*
 * Login reply holding the access token and subscriber alongside the result and error fields
 * inherited from Response. resultAsThrowable turns any result other than OK into an exception for
 * callers.
 */
package com.bradaza.caketube.pojo;

import com.bradaza.caketube.ApiException;
import com.bradaza.caketube.exceptions.DevicesExceedException;

public class LoginResponse extends Response {
    private String accessToken;
    private Subscriber subscriber;

    @Override
    public String getResult()  {
        return result;
    }

    @Override
    public String getError()  {
        return error;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public void setError(String error) {
        this.error = error;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Subscriber getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * Returns null only for OK. DEVICES_EXCEED maps to its own exception, and any other result,
     * null included, becomes an ApiException carrying the error text.
     */
    public Throwable resultAsThrowable(){
        if("OK".equals(getResult())){
            return null;
        }else if("DEVICES_EXCEED".equals(getResult())){
            return new DevicesExceedException();
        }
        return new ApiException(getError());
    }

    /**
     * Prints only the token and subscriber; result and error are left out.
     */
    @Override
    public String toString() {
        return "LoginResponse{" +
                "accessToken='" + accessToken + '\'' +
                ", subscriber=" + subscriber +
                '}';
    }
}
