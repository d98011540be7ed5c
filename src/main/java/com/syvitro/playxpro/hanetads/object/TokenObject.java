/*
 * Token answer of the ads server; its error code and message are kept by ResultAdObject.
 */
package com.syvitro.playxpro.hanetads.object;

public class TokenObject extends ResultAdObject {
    private String token;

    public TokenObject(String error) {
        super(error);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
