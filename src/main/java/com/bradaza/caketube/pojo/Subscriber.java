/*
 * Subscriber record from the backend; toString shows only its id.
 */
package com.bradaza.caketube.pojo;

public class Subscriber {
    private long id;

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Subscriber{id=" + id + "}";
    }
}
