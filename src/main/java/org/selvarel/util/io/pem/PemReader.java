/*
 * Reads PEM blocks from any Reader one at a time. readPemObject skips text up to a BEGIN line and
 * takes the type from it. It then collects headers and base64 body lines until the matching END
 * line and decodes the body into a PemObject. Each call continues where the last one stopped, so
 * repeated calls walk through several blocks.
 */
package org.selvarel.util.io.pem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.selvarel.util.codec.Base64Codec;

public class PemReader
    extends BufferedReader
{

    public PemReader(Reader reader)
    {
        super(reader);
    }

    public PemObject readPemObject()
        throws IOException
    {
        String line;
        // Lines before the first BEGIN marker are discarded, and reaching end of input here
        // returns null rather than throwing.
        for(line = readLine(); line != null && !line.startsWith("-----BEGIN "); line = readLine());
        if(line != null)
        {
            String temp = line.substring("-----BEGIN ".length());
            // The type runs up to the first dash, so BEGIN CERTIFICATE----- gives CERTIFICATE; a
            // line with an empty type returns null.
            int index = temp.indexOf('-');
            if(index > 0)
            {
                String type = temp.substring(0, index);
                return readPemObject(type);
            }
        }
        return null;
    }

    private PemObject readPemObject(String type) throws IOException {
        String endMarker = "-----END " + type;
        StringBuffer buf = new StringBuffer();
        String line = null;
        List headers = new ArrayList();
        do
        {
            if((line = readLine()) == null)
                break;
            // "name: value" lines are headers, not part of the base64 body
            if(line.indexOf(":") >= 0)
            {
                int index = line.indexOf(':');
                String hdr = line.substring(0, index);
                String value = line.substring(index + 1).trim();
                headers.add(new PemHeader(hdr, value));
                continue;
            } else
            if(line.indexOf(endMarker) != -1)
                break;
            // Whitespace is trimmed from both ends of each line, so the joined body is one
            // continuous base64 string.
            buf.append(line.trim());
        } while(true);
        // Running out of input before the END line is an error, unlike a missing BEGIN line.
        if(line == null)
            throw new IOException(endMarker + " not found");
        else
            return new PemObject(type, headers, Base64Codec.decode(buf.toString()));
    }
}
