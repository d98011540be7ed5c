/*
 * Immutable record of one shown ad. HanetAdsNetUtils.confirmAds sends its four values as query
 * parameters under the same keys toJsonObject writes.
 */
package com.syvitro.playxpro.hanetads.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shown ad waiting to be confirmed. toJsonObject writes the keys
 * HanetAdsJsonParsingUtils.parseListConfirmAdObjects reads back from confirmads.dat.
 */
public class ConfirmAdObject {
    private final String songId;
    private final String deliveryId;
    private final String adId;
    private final long timeClient;

    public ConfirmAdObject(String songId, String deliveryId, String adId, long timeClient) {
        this.songId = songId;
        this.deliveryId = deliveryId;
        this.adId = adId;
        this.timeClient = timeClient;
    }

    public String getSongId() {
        return songId;
    }

    public String getDeliveryId() {
        return deliveryId;
    }

    public String getAdId() {
        return adId;
    }

    public long getTimeClient() {
        return timeClient;
    }

    /**
     * org.json's put with a null value removes the key, so a null id is left out of the object
     * rather than written as null.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deliveryId", deliveryId);
        jsonObject.put("adid", adId);
        jsonObject.put("songcode", songId);
        // Written as a JSON number, not as text.
        jsonObject.put("timeclient", timeClient);
        return jsonObject;
    }
}
