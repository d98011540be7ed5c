/*
 * Turns JSON text into option, pre-link, index and setting objects. Each of the four static
 * helpers builds a fresh default Gson per call, so no parser state is shared between calls.
 */
package com.syvitro.playxpro.dataHandler.offline;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvitro.playxpro.object.OptionIndexObject;
import com.syvitro.playxpro.object.OptionObject;
import com.syvitro.playxpro.object.OptionPreLinkObject;
import com.syvitro.playxpro.object.OptionSettingObject;

public class DataOffline {
    /**
     * Gson returns null for a null json, throws JsonSyntaxException on malformed text, and leaves
     * fields missing from the JSON at their Java defaults; the other three parsers behave the same
     * way.
     */
    public static OptionObject parsingOptionObject(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, OptionObject.class);
    }

    public static OptionPreLinkObject parsingPreLinkOptionIndexObject(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, OptionPreLinkObject.class);
    }

    public static OptionIndexObject parsingOptionIndexObject(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, OptionIndexObject.class);
    }

    public static OptionSettingObject parsingSettingOptionIndexObject(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, OptionSettingObject.class);
    }
}
