/*
 * Holds one PEM block exactly as handed to the constructor and serves as its own generator.
 * generate returns the same instance, so a ready PemObject can go wherever a PemObjectGenerator is
 * expected.
 */
package org.selvarel.util.io.pem;

import java.util.List;

/**
 * A PEM block: its type, its PemHeader list and its decoded content.
 */
public class PemObject
    implements PemObjectGenerator
{
    private String type;
    private List headers;
    private byte[] content;

    public PemObject(String type, List headers, byte[] content)
    {
        this.type = type;
        this.headers = headers;
        this.content = content;
    }

    public String getType()
    {
        return type;
    }

    public List getHeaders()
    {
        return headers;
    }

    public byte[] getContent()
    {
        return content;
    }

    public PemObject generate()
    {
        return this;
    }
}
