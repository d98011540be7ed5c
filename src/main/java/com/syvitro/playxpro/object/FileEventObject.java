/*
 * Pairs an integer event code with a file path, which Gson serializes under "event" and "path" and
 * toJsonObject writes by hand under the same keys.
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class FileEventObject {

    @Expose
    @SerializedName("event")
    private int event;

    @Expose
    @SerializedName("path")
    private String path;

    public FileEventObject(int event, String path) {
        this.event = event;
        this.path = path;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Any exception is printed and null is returned, so callers must check for null.
     */
    public JSONObject toJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event", event);
            jsonObject.put("path", path);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public FileEventObject clone() {
        return new FileEventObject(event, path);
    }
}
