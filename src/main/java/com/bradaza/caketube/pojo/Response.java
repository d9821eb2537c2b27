package com.bradaza.caketube.pojo;

/**
 * The result code and error text every backend answer carries.
 */
public class Response {
    protected String result;
    protected String error;

    public String getResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setError(String error) {
        this.error = error;
    }
}
