/*
 * Immutable holder for object-storage temporary credentials; ak, sk, tempToken and expiration are
 * set once in the constructor and have no accessors here.
 */
package com.galsanex.sdk.model;

/**
 * 对象存储的临时凭证。
 */
public class FederationToken {
    private final String ak;
    private final String sk;
    private final String tempToken;
    private final long expiration;

    public FederationToken(String ak, String sk, String tempToken, long expiration) {
        this.ak = ak;
        this.sk = sk;
        this.tempToken = tempToken;
        this.expiration = expiration;
    }
}
