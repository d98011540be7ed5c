/*
 * Models a JSON response with a list of code strings, a message and a status code, which Gson
 * fills from the codes, message and status_code keys.
 */
package com.syvitro.playxpro.object.rainbow;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MoneyMachineCode {
    @SerializedName("codes")
    private ArrayList<String> lstCodes;
    @SerializedName("message")
    private String mess;
    @SerializedName("status_code")
    private String status_code;

    /**
     * Returns the stored list itself, so changes made through it change this object, and it is
     * null when the JSON had no codes key.
     */
    public ArrayList<String> getLstCodes() {
        return lstCodes;
    }

    public void setLstCodes(ArrayList<String> lstCodes) {
        this.lstCodes = lstCodes;
    }

    public String getMess() {
        return mess;
    }

    public void setMess(String mess) {
        this.mess = mess;
    }

    public String getStatus_code() {
        return status_code;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }
}
