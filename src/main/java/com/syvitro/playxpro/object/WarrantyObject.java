/*
 * Gson model of the warranty check answer: status, message and a nested Data with the expiry date
 * and the phone that activated it, each left null when its key is absent.
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

/**
 * Warranty answer: {"status": "OK"|..., "message", "data": {expiredDate, activePhone}}.
 * expiredDate uses the form "yyyy-MM-dd hh:mm:ss".
 */
public class WarrantyObject {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private Data data;

    public boolean isResultOk() {
        // The literal is the receiver, so a null status gives false instead of throwing, and "ok"
        // or "Ok" count as success too.
        return "OK".equalsIgnoreCase(status);
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("expiredDate")
        private String expiredDate;
        @SerializedName("activePhone")
        private String activePhone;

        public String getExpiredDate() {
            return expiredDate;
        }

        public String getActivePhone() {
            return activePhone;
        }
    }
}
