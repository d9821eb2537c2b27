/*
 * Unchecked exception for API failures; unexpected wraps any throwable as the cause.
 */
package com.bradaza.caketube;

public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public static ApiException unexpected(Throwable throwable) {
        return new ApiException(throwable);
    }

}
