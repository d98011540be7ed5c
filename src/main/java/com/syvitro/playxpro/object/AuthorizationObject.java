/*
 * Carries an authorization response that Gson reads: a token, a dApi value and a timeout, all kept
 * as raw strings, so a numeric timeout must be parsed by the caller.
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

public class AuthorizationObject {
    @SerializedName("token")
    private String token;
    @SerializedName("dApi")
    private String dApi;
    @SerializedName("timeout")
    private String timeout;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getdApi() {
        return dApi;
    }

    public void setdApi(String dApi) {
        this.dApi = dApi;
    }

    public String getTimeout() {
        return timeout;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }
}
