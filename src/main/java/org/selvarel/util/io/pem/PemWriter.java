/*
 * Writes PemObjects produced by a PemObjectGenerator in PEM text form: a BEGIN line, then any
 * name: value headers followed by a blank line, then the base64 body in 64-character lines, then
 * an END line. Output goes through BufferedWriter, so it reaches the underlying Writer only on
 * flush or close.
 */
package org.selvarel.util.io.pem;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import org.selvarel.util.codec.Base64Codec;

public class PemWriter
    extends BufferedWriter
{
    private final int lineSeparatorLength;
    /**
     * Scratch line buffer whose length sets the width of each body line.
     */
    private char[] buf = new char[64];

    public PemWriter(Writer out)
    {
        super(out);

        String sep = System.getProperty("line.separator");
        if(sep != null)
            lineSeparatorLength = sep.length();
        else
            lineSeparatorLength = 2;
    }

    public void writeObject(PemObjectGenerator obj)
        throws IOException
    {
        PemObject gen = obj.generate();
        writeBegin(gen.getType());
        if(!gen.getHeaders().isEmpty())
        {
            PemHeader hdr;
            // newLine runs after each header, and the extra call after the loop leaves the blank
            // line that separates the headers from the body.
            for(Iterator it = gen.getHeaders().iterator(); it.hasNext(); newLine())
            {
                hdr = (PemHeader)it.next();
                write(hdr.getName());
                write(": ");
                write(hdr.getValue());
            }

            newLine();
        }
        writeBase64(gen.getContent());
        writeEnd(gen.getType());
    }

    // writes the base64 body in lines of buf.length characters
    private void writeBase64(byte bytes[])
        throws IOException
    {
        byte enc[] = Base64Codec.encode(bytes);
        int index = 0;
        while(index < enc.length)
        {
            int i;
            // Copies at most 64 characters, and the last line takes whatever remains, so 100
            // encoded bytes give lines of 64 and 36.
            for(i = 0; i != buf.length && index + i < enc.length; i++)
                buf[i] = (char)enc[index + i];

            write(buf, 0, i);
            newLine();
            index += buf.length;
        }
    }

    private void writeBegin(String type)
        throws IOException
    {
        write("-----BEGIN " + type + "-----");
        newLine();
    }

    private void writeEnd(String type)
        throws IOException
    {
        write("-----END " + type + "-----");
        newLine();
    }
}
