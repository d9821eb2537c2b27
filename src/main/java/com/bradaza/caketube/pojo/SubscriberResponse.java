/*
 * Wraps the subscriber record answered by the subscriber endpoint.
 */
package com.bradaza.caketube.pojo;

public class SubscriberResponse extends Response {
    private Subscriber subscriber;

    public Subscriber getSubscriber() {
        return subscriber;
    }
}
