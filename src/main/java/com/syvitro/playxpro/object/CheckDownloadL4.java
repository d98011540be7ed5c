/*
 * Wraps a response with status, message and a data node parsed into DataL4; only the data node has
 * accessors.
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

public class CheckDownloadL4 {

    @SerializedName("status")
    String status;
    @SerializedName("message")
    String message;
    @SerializedName("data")
    DataL4 dataL4;

    public DataL4 getDataL4() {
        return dataL4;
    }

    public void setDataL4(DataL4 dataL4) {
        this.dataL4 = dataL4;
    }
}
