package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth 2.0 token answer of /oauth2/token (refresh-token grant). expires_in is in seconds.
 */
public class AccessToken {
    @SerializedName("access_token")
    private String access_token;
    @SerializedName("token_type")
    private String token_type;
    @SerializedName("expires_in")
    private long expires_in;

}
