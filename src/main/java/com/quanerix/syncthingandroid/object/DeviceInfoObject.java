/*
 * Gson maps a registry answer onto these fields by the keys given in @SerializedName, on top of
 * the status, message and data envelope inherited from SyncResultObject. The setters allow
 * building a record by hand. Keys missing from the JSON leave the Java defaults: null strings,
 * false booleans and 0 numbers, so a caller cannot tell an absent loopTime from a zero one.
 */
package com.quanerix.syncthingandroid.object;

import com.google.gson.annotations.SerializedName;
import com.quanerix.syncthingandroid.constanst.ISyncHanetConstanst;

/**
 * A box's record in the KTV registry (answer of device?deviceId=..., or an entry of v2/getDevices).
 */
public class DeviceInfoObject extends SyncResultObject {

    @SerializedName(ISyncHanetConstanst.KEY_KTV_ID)
    private String ktvId;
    @SerializedName(ISyncHanetConstanst.KEY_AUTO_UPDATE)
    private boolean autoUpdate;
    @SerializedName(ISyncHanetConstanst.KEY_LABEL)
    private String label;
    @SerializedName(ISyncHanetConstanst.KEY_INTRODUCE_ID)
    private String introductId;
    @SerializedName(ISyncHanetConstanst.KEY_KAM)
    private boolean inKAM;
    @SerializedName(ISyncHanetConstanst.KEY_LOOP_TIME)
    private int loopTime;
    /**
     * This key is written as a literal, while every other field here takes its key from
     * ISyncHanetConstanst.
     */
    @SerializedName("deltaAds")
    private int deltaAds;
    @SerializedName(ISyncHanetConstanst.KEY_DELTA_VIDEO)
    private int deltaVideos;

    /**
     * Gson uses this no-argument constructor when parsing, so the envelope fields start unset
     * until the JSON fills them.
     */
    public DeviceInfoObject() {
        super();
    }

    public String getKtvId() {
        return ktvId;
    }

    public void setKtvId(String ktvId) {
        this.ktvId = ktvId;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    /**
     * label has a setter only; the parsed label is not readable through this class.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public String getIntroductId() {
        return introductId;
    }

    public void setIntroductId(String introductId) {
        this.introductId = introductId;
    }

    public boolean isInKAM() {
        return inKAM;
    }

    public void setInKAM(boolean inKAM) {
        this.inKAM = inKAM;
    }

    public int getLoopTime() {
        return loopTime;
    }

    public void setLoopTime(int loopTime) {
        this.loopTime = loopTime;
    }

    public int getDeltaAds() {
        return deltaAds;
    }

    public void setDeltaAds(int deltaAds) {
        this.deltaAds = deltaAds;
    }

    public int getDeltaVideos() {
        return deltaVideos;
    }

    public void setDeltaVideos(int deltaVideos) {
        this.deltaVideos = deltaVideos;
    }
}
