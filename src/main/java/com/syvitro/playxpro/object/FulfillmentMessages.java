/*
 * Maps a JSON "text" node onto a ResultFilfillMessages object and exposes it through a getter and
 * setter; the field is null when the key is absent.
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

public class FulfillmentMessages {
    @SerializedName("text")
    private ResultFilfillMessages resultFilfillMessages;

    public ResultFilfillMessages getResultFilfillMessages() {
        return resultFilfillMessages;
    }

    public void setResultFilfillMessages(ResultFilfillMessages resultFilfillMessages) {
        this.resultFilfillMessages = resultFilfillMessages;
    }
}
