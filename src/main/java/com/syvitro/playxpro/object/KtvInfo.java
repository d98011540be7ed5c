package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;
import com.quanerix.syncthingandroid.constanst.ISyncHanetConstanst;

import org.json.JSONObject;

/**
 * KTV record from /karaoke/ktv/get-by-id, keyed like the KTV registry (ISyncHanetConstanst).
 * confirm is set by the box: false while a new KTV id still needs the tablet's confirmation.
 */
public class KtvInfo {
    @SerializedName(ISyncHanetConstanst.KEY_KTV_ID)
    private String ktvId;
    @SerializedName(ISyncHanetConstanst.KEY_KTV_NAME)
    private String ktvName;
    @SerializedName(ISyncHanetConstanst.KEY_ADDRESS)
    private String address;
    @SerializedName(ISyncHanetConstanst.KEY_PHONE)
    private String phone;
    @SerializedName(ISyncHanetConstanst.KEY_EMAIL)
    private String email;
    @SerializedName(ISyncHanetConstanst.KEY_OWNER)
    private String owner;
    @SerializedName(ISyncHanetConstanst.KEY_CITY_CODE)
    private int cityCode;
    @SerializedName(ISyncHanetConstanst.KEY_CONFIRM)
    private boolean confirm;

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    /**
     * The payload sent to the tablet (command 30). Null values are left out; returns null if
     * building the object throws.
     */
    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ISyncHanetConstanst.KEY_KTV_ID, ktvId);
            jsonObject.put(ISyncHanetConstanst.KEY_KTV_NAME, ktvName);
            jsonObject.put(ISyncHanetConstanst.KEY_ADDRESS, address);
            jsonObject.put(ISyncHanetConstanst.KEY_PHONE, phone);
            jsonObject.put(ISyncHanetConstanst.KEY_EMAIL, email);
            jsonObject.put(ISyncHanetConstanst.KEY_OWNER, owner);
            jsonObject.put(ISyncHanetConstanst.KEY_CITY_CODE, cityCode);
            jsonObject.put(ISyncHanetConstanst.KEY_CONFIRM, confirm);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
