package com.syvitro.playxpro.object.base;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the Hanet v2 API: {"err": 0, "msg": "...", "data": ...}. err 0 means success; a
 * missing "err" key also reads as 0.
 */
public class BaseResponse<T> {
    @SerializedName("err")
    private int err;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private T data;

    public int getErr() {
        return err;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
