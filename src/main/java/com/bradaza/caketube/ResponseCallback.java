package com.bradaza.caketube;

/**
 * Receives the outcome of an SDK request on the main thread.
 */
public interface ResponseCallback<T> {
    void success(T response);

    void failure(ApiException error);
}
