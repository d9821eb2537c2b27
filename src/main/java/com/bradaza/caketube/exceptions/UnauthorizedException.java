package com.bradaza.caketube.exceptions;

import retrofit.RetrofitError;

/**
 * Made from the RetrofitError of an HTTP 401 answer.
 */
public class UnauthorizedException extends RuntimeException {

    public UnauthorizedException(RetrofitError cause) {
        super(cause.getMessage(), cause);
    }
}
