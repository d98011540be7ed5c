package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of pxo/device/getPinCode and getPinData: {"status", "message", "data": {pinCode, pinData,
 * expired}}. data is null when the key is missing.
 */
public class PinCodeObject {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("pinCode")
        private String pinCode;
        @SerializedName("pinData")
        private String pinData;
        // Expiry time as sent by the server (0 when absent).
        @SerializedName("expired")
        private long expired;

        public String getPinCode() {
            return pinCode;
        }

        public String getPinData() {
            return pinData;
        }

        public long getExpired() {
            return expired;
        }
    }
}
