/*
 * Holds one ad tracking record: a timestamp, a ktvid, a song id, an ad type number, a creative id,
 * and the ad's link and title. It has only plain getters and setters, so it checks nothing, and
 * each field keeps its Java default (null or zero) until it is set.
 */
package com.syvitro.playxpro.object.tracking;

public class LogTrackingAds {
    private long timestamp;
    private String ktvid;
    private String songid;
    /**
     * A plain int with no range check, so a record whose type was never set reports 0.
     */
    private int typeAds;
    private String creative_id;
    private String adsLink;
    private String adsTitle;


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getKtvid() {
        return ktvid;
    }

    public void setKtvid(String ktvid) {
        this.ktvid = ktvid;
    }

    public String getSongid() {
        return songid;
    }

    public void setSongid(String songid) {
        this.songid = songid;
    }

    public int getTypeAds() {
        return typeAds;
    }

    public void setTypeAds(int typeAds) {
        this.typeAds = typeAds;
    }

    public String getAdsLink() {
        return adsLink;
    }

    public void setAdsLink(String adsLink) {
        this.adsLink = adsLink;
    }

    public String getAdsTitle() {
        return adsTitle;
    }

    public void setAdsTitle(String adsTitle) {
        this.adsTitle = adsTitle;
    }

    public String getCreative_id() {
        return creative_id;
    }

    public void setCreative_id(String creative_id) {
        this.creative_id = creative_id;
    }
}
