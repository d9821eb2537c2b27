/*
 * Wraps an already serialized JSON byte array as a Retrofit request body, reporting its exact byte
 * count and a JSON content type that names the given charset.
 */
package com.bradaza.caketube;

import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedOutput;

class JsonTypedOutput implements TypedOutput {
    private final byte[] jsonBytes;
    private final String mimeType;

    /**
     * encode is only written into the content type; the bytes are sent exactly as given.
     */
    JsonTypedOutput(byte[] jsonBytes, String encode) {
        this.jsonBytes = jsonBytes;
        this.mimeType = "application/json; charset=" + encode;
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public long length() {
        return jsonBytes.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(jsonBytes);
    }

    @Override
    public String fileName() {
        return null;
    }
}
