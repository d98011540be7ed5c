/*
 * Turns the JSON replies of the ad service, plus the locally saved confirmation queue, into ad,
 * token, link-media, result and gift objects. Every method is a static one-shot parser with no
 * shared state. Most replies share an envelope with an integer "error", a string "message" and an
 * optional "data" array, and the parsers read that envelope first. Ad media URLs found in the
 * payload are passed through HanetAdsXmlParsingUtils.parseStringLinkMediaObject, and its returned
 * string is stored in their place. The confirmation list is a bare JSON array, and the gift object
 * is mapped with Gson instead of org.json.
 */
package com.syvitro.playxpro.hanetads;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvitro.playxpro.hanetads.object.ConfirmAdObject;
import com.syvitro.playxpro.hanetads.object.HanetAdObject;
import com.syvitro.playxpro.hanetads.object.HanetPreRollAdObject;
import com.syvitro.playxpro.hanetads.object.ListLinkMediaObject;
import com.syvitro.playxpro.hanetads.object.ResultAdObject;
import com.syvitro.playxpro.hanetads.object.TokenObject;
import com.syvitro.playxpro.object.GiftObject;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of static parsers; each call builds new result objects, so callers never share
 * instances.
 */
public class HanetAdsJsonParsingUtils implements IHanetAdsConstants {
    public static final String TAG = "HanetAdsJsonParsingUtils";

    /* Token */
    public static TokenObject parseTokenObject(String jsonData) {
        // Every parser here turns any JSON error into a null return. "error" and "message" are
        // required, and the numeric error code is stored as a string. Only the first element of
        // "data" is taken as the token; a null "data" gives none.
        try {
            // A null or malformed jsonData makes the JSONObject constructor throw, which the catch
            // below turns into a null return.
            JSONObject resultForTokenObject = new JSONObject(jsonData);
            int error = resultForTokenObject.getInt("error");
            String message = resultForTokenObject.getString("message");

            TokenObject tokenObj = new TokenObject(String.valueOf(error));
            tokenObj.setMsg(message);

            if (resultForTokenObject.opt("data") != null && !resultForTokenObject.isNull("data")) {
                JSONArray listDataJsonArray = resultForTokenObject.getJSONArray("data");
                if (listDataJsonArray.length() > 0) {
                    // getString also accepts a non-string first element and returns its text form,
                    // so a numeric token is kept as a string.
                    String token = listDataJsonArray.getString(0);
                    tokenObj.setToken(token);
                }
            }

            return tokenObj;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /* Link Media */
    public static ListLinkMediaObject parseListLinkMediaObject(Context context, String jsonData) {
        // Unlike the token parser, every element of "data" is read, and each one is a URL string
        // rather than an object.
        try {
            JSONObject resultForLinkMediaObject = new JSONObject(jsonData);
            int error = resultForLinkMediaObject.getInt("error");
            String message = resultForLinkMediaObject.getString("message");

            ListLinkMediaObject listLinkObj = new ListLinkMediaObject(String.valueOf(error));
            listLinkObj.setMsg(message);

            if (resultForLinkMediaObject.opt("data") != null && !resultForLinkMediaObject.isNull("data")) {
                JSONArray listDataJsonArray = resultForLinkMediaObject.getJSONArray("data");
                int arrayLen = listDataJsonArray.length();
                // The list is attached only when "data" has at least one element. An empty array
                // leaves the list unset, while a non-empty array whose entries are all filtered
                // out leaves an empty list.
                if (arrayLen > 0) {
                    ArrayList<String> listLinkMediaObjects = new ArrayList<>();
                    listLinkObj.setListLinkMedias(listLinkMediaObjects);

                    for (int i = 0; i < arrayLen; ++i) {
                        String linkUrl = listDataJsonArray.getString(i);

                        if (!StringUtils.isEmptyString(linkUrl) && (linkUrl.startsWith("http://") || linkUrl.startsWith("https://"))) {
                            // The empty third argument is passed unchanged for every URL, and
                            // whatever string comes back is what the list stores, not the raw URL.
                            String linkMediaObject = HanetAdsXmlParsingUtils.parseStringLinkMediaObject(context, linkUrl, "");

                            listLinkMediaObjects.add(linkMediaObject);
                        }
                    }

                    DBLog.d(TAG, "==========>parseListLinkMediaObject size=" + listLinkMediaObjects.size());
                }
            }

            return listLinkObj;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /* Pre-roll Ads */
    public static HanetPreRollAdObject parseHanetPreRollAdObject(Context context, String jsonData) {
        try {
            JSONObject resultForAdObject = new JSONObject(jsonData);
            int error = resultForAdObject.getInt("error");
            String message = resultForAdObject.getString("message");

            HanetPreRollAdObject adObject = new HanetPreRollAdObject(String.valueOf(error));
            adObject.setMsg(message);

            if (resultForAdObject.opt("data") != null && !resultForAdObject.isNull("data")) {
                JSONArray listDataJsonArray = resultForAdObject.getJSONArray("data");
                if (listDataJsonArray.length() > 0) {
                    // Only the first ad in "data" is used, and "songcode" is required: if it is
                    // missing, getString throws and the whole parse returns null.
                    JSONObject data = listDataJsonArray.getJSONObject(0);
                    String songId = data.getString("songcode");
                    long deliveryId = 0;
                    // deliveryId and adid are optional and default to 0 when the key is absent, so
                    // a caller can see 0 for an ad with no delivery tracking.
                    if (data.opt("deliveryId") != null) {
                        deliveryId = data.getLong("deliveryId");
                    }
                    long adid = 0;
                    if (data.opt("adid") != null) {
                        adid = data.getLong("adid");
                    }

                    adObject.setSongId(songId);
                    adObject.setDeliveryId(deliveryId);
                    adObject.setAdId(adid);

                    // "adformat" is read only alongside "adurl" and is then required; without an
                    // ad URL, neither the ad type nor the URL is set on the object.
                    if (data.opt("adurl") != null && !data.isNull("adurl")) {
                        String adUrl = data.getString("adurl");

                        String linkMediaObject = HanetAdsXmlParsingUtils.parseStringLinkMediaObject(context, adUrl, "");
                        int adformat = data.getInt("adformat");
                        adObject.setAdType(adformat);
                        adObject.setAdUrl(linkMediaObject);
                    }

                    // The time range is optional as a whole, but once present, both "start" and
                    // "end" must be integers or the parse fails.
                    if (data.opt("timerange") != null && !data.isNull("timerange")) {
                        JSONObject itemTimeRange = data.getJSONObject("timerange");
                        int start = itemTimeRange.getInt("start");
                        int end = itemTimeRange.getInt("end");

                        adObject.setStartTime(start);
                        adObject.setEndTime(end);
                    }
                }
            }
 
            return adObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same envelope as the pre-roll parser, but the fields are stricter: the presence of
     * "adformat" decides whether an ad exists at all.
     */
    public static HanetAdObject parseHanetAdObject(Context context, String jsonData) {
        try {
            JSONObject resultForAdObject = new JSONObject(jsonData);
            int error = resultForAdObject.getInt("error");
            String message = resultForAdObject.getString("message");

            HanetAdObject adObject = new HanetAdObject(String.valueOf(error));
            adObject.setMsg(message);

            if (resultForAdObject.opt("data") != null && !resultForAdObject.isNull("data")) {
                JSONArray listDataJsonArray = resultForAdObject.getJSONArray("data");
                if (listDataJsonArray.length() > 0) {
                    JSONObject data = listDataJsonArray.getJSONObject(0);
                    // Once "adformat" is present, deliveryId, adid, songcode and adurl are all
                    // mandatory; any one missing throws and yields null instead of a partial ad.
                    if (data.opt("adformat") != null) {
                        int adformat = data.getInt("adformat");
                        long deliveryId = data.getLong("deliveryId");
                        long adId = data.getLong("adid");
                        String songId = data.getString("songcode");
                        String adUrl = data.getString("adurl");

                        String linkMediaObject = HanetAdsXmlParsingUtils.parseStringLinkMediaObject(context, adUrl, "");
                        adObject.setAdType(adformat);
                        adObject.setSongId(songId);
                        adObject.setAdUrl(linkMediaObject);
                        adObject.setAdId(adId);
                        adObject.setDeliveryId(deliveryId);
                    }
                }
            }

            return adObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only the status envelope is read; any "data" in the reply is ignored, so callers learn just
     * the error code and message.
     */
    public static ResultAdObject parseResultAdObject(String jsonData) {
        try {
            JSONObject resultForAdObject = new JSONObject(jsonData);
            int error = resultForAdObject.getInt("error");
            String message = resultForAdObject.getString("message");

            ResultAdObject adObject = new ResultAdObject(String.valueOf(error));
            adObject.setMsg(message);

            return adObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ArrayList<ConfirmAdObject> parseListConfirmAdObjects(String jsonData) {
        try {
            // The input is a top-level array with no error/message wrapper; the manager passes in
            // the raw contents of confirmads.dat.
            JSONArray listDataJsonArray = new JSONArray(jsonData);
            ArrayList<ConfirmAdObject> listConfirmAdObjects = new ArrayList<>();

            int len = listDataJsonArray.length();
            // An empty array returns an empty list, not null, so null means only that parsing
            // failed.
            if (len > 0) {
                for (int i = 0; i < len; ++i) {
                    JSONObject itemConfirmObj = listDataJsonArray.getJSONObject(i);

                    // deliveryId and adid are read as strings; getString also returns numeric
                    // values as text. "timeclient" must be convertible to a long, or the whole
                    // list is lost.
                    String deliveryId = itemConfirmObj.getString("deliveryId");
                    String adId = itemConfirmObj.getString("adid");
                    String songId = itemConfirmObj.getString("songcode");
                    long resultTime = itemConfirmObj.getLong("timeclient");

                    ConfirmAdObject confirmAdObject = new ConfirmAdObject(songId, deliveryId, adId, resultTime);
                    listConfirmAdObjects.add(confirmAdObject);
                }
            }

            return listConfirmAdObjects;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    public static GiftObject parseGiftObject(String jsonData) {
        GiftObject giftObject;
        try {
            // Null or empty input returns null before Gson is created, so no parse error is logged
            // for it.
            if (TextUtils.isEmpty(jsonData)) {
                return null;
            }
            // Gson fills GiftObject by matching JSON keys to its field names; keys with no
            // matching field are skipped.
            Gson gson = new GsonBuilder().create();
            giftObject = gson.fromJson(jsonData, GiftObject.class);
            DBLog.d(TAG, "ParseGiftObjectSucces ===>>" + giftObject.toString());
            return giftObject;
        } catch (Exception e) {
            DBLog.d(TAG, "ParseGiftObjectError ===>>" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

}
