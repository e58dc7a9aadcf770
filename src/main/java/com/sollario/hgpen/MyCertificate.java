/*
 * The app's certificate for the MyScript iink recognition engine. The licence is not part of this
 * repository, so it holds no key: getBytes() returns an empty certificate, which Engine.create refuses.
 */
package com.sollario.hgpen;

public final class MyCertificate {
    public static byte[] getBytes() {
        return new byte[0];
    }
}
