package org.selvarel.util.codec;

import java.util.Base64;

/**
 * Standard base64, handed on to the JDK.
 */
public class Base64Codec
{
    public static byte[] encode(byte[] data)
    {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] decode(String data)
    {
        return Base64.getDecoder().decode(data);
    }
}
