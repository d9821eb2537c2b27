/*
 * One name: value header of a PEM block, created by PemReader and written by PemWriter, with
 * equality defined over both strings.
 */
package org.selvarel.util.io.pem;

public class PemHeader
{
    private String name;
    private String value;

    public PemHeader(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public int hashCode()
    {
        // A null part hashes as 1, so headers that are equal, nulls included, always give equal
        // hashes, matching equals.
        return nullSafeHash(name) + 31 * nullSafeHash(value);
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof PemHeader))
        {
            return false;
        }

        PemHeader other = (PemHeader)o;

        return other == this || (nullSafeEquals(name, other.name) && nullSafeEquals(value, other.value));
    }

    private int nullSafeHash(String s) {
        if(s==null) return 1;

        return s.hashCode();
    }

    private boolean nullSafeEquals(String s, String other){
        if(s==other) return true;

        if(s==null || other==null) return false;
        return s.equals(other);
    }
}
