/*
 * Mutable holder that an ad parser fills through the setters. The server's error code and message
 * stay in ResultAdObject.
 */
package com.syvitro.playxpro.hanetads.object;

/**
 * One ad to show: its format, media URL and the ids a confirmation sends back.
 */
public class HanetAdObject extends ResultAdObject {
    private int adType;
    private String songId;
    private String adUrl;
    private long adId;
    private long deliveryId;

    /**
     * The error text is kept by ResultAdObject; isResultOk() is true only for "0".
     */
    public HanetAdObject(String error) {
        super(error);
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public long getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(long deliveryId) {
        this.deliveryId = deliveryId;
    }
}
