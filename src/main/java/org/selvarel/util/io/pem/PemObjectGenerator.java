/*
 * Source of a PemObject, built on demand or already held.
 */
package org.selvarel.util.io.pem;

public interface PemObjectGenerator
{
    PemObject generate();
}
