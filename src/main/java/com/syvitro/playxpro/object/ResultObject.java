package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the pxo device routes: {"status": "OK"|..., ...}.
 */
public class ResultObject {
    @SerializedName("status")
    private String status;

    public boolean isResultOk() {
        return "OK".equalsIgnoreCase(status);
    }
}
