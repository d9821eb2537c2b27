package org.selvarel.util.io.pem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

public class PemTest {
    private static final String NL = System.getProperty("line.separator");

    @Test
    public void readsAndWritesTypeHeadersAndBody() throws IOException {
        byte[] content = new byte[100];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        String body = java.util.Base64.getEncoder().encodeToString(content);
        String pem = "-----BEGIN RSA PRIVATE KEY-----" + NL
                + "Proc-Type: 4,ENCRYPTED" + NL
                + "DEK-Info: AES-128-CBC,0011" + NL + NL
                + body.replaceAll("(.{64})", "$1" + NL) + NL
                + "-----END RSA PRIVATE KEY-----" + NL;

        PemObject read = new PemReader(new StringReader("noise" + NL + pem)).readPemObject();
        assertEquals("RSA PRIVATE KEY", read.getType());
        assertEquals(Arrays.asList(new PemHeader("Proc-Type", "4,ENCRYPTED"), new PemHeader("DEK-Info", "AES-128-CBC,0011")),
                read.getHeaders());
        assertArrayEquals(content, read.getContent());

        StringWriter out = new StringWriter();
        PemWriter writer = new PemWriter(out);
        writer.writeObject(read);
        writer.flush();
        assertEquals(pem, out.toString());
    }

    @Test
    public void missingEndLineFailsAndNoBlockGivesNull() throws IOException {
        try {
            new PemReader(new StringReader("-----BEGIN CERTIFICATE-----\nAAAA\n")).readPemObject();
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("-----END CERTIFICATE not found"));
        }
        assertNull(new PemReader(new StringReader("no pem here\n")).readPemObject());
    }
}
