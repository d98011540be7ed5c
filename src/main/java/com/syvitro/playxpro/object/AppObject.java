/*
 * Describes an app entry with a type, package id, display name and edit flag, in a shape that
 * round-trips through JSON. Gson reads and writes the four annotated fields, and toJson builds the
 * same keys by hand. cloneObject makes a copy that fills in a default icon resource when none is
 * set, and compareTo sorts entries by name without regard to case.
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvitro.playxpro.dataMng.JsonParsingUtils;
import com.syvitro.utils.StringUtils;

import org.json.JSONObject;

public class AppObject implements Comparable<AppObject> {


    @Expose
    @SerializedName("type")
    private int type;
    @Expose
    @SerializedName("id")
    private String packageName;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("edit")
    private boolean canEdit;

    // don't save this object

    private transient int resId;
    /**
     * Gson skips transient fields, so resId, the cached uri and versionCode never reach the saved
     * JSON and are zero or null after loading.
     */
    private transient String mUri;

    private transient int versionCode;

    public AppObject(int type, String packageName, String name) {
        this.type = type;
        this.packageName = packageName;
        this.name = name;
    }

    public AppObject(int type, String packageName, String name, int resId) {
        this.type = type;
        this.packageName = packageName;
        this.name = name;
        this.resId = resId;
    }

    public String getUri() {
        if (mUri == null) {
            if (!StringUtils.isEmptyString(packageName)) {
                mUri = "apps://" + packageName;
            }
        }
        return mUri;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public AppObject cloneObject() {
        AppObject appObject = new AppObject(getType(), packageName, name);
        // A resId of 0 means no icon was set, so the clone asks JsonParsingUtils for a default; -1
        // signals none and leaves the clone at 0. versionCode and the cached uri are not carried
        // over.
        if (resId == 0) {
            int resIcon = JsonParsingUtils.getResIconDefault(packageName);
            if (resIcon != -1) {
                appObject.setResId(resIcon);
            }
        } else {
            appObject.setResId(resId);
        }
        appObject.setCanEdit(isCanEdit());
        return appObject;
    }

    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", packageName);
            jsonObject.put("type", type);
            jsonObject.put("name", name);
            // The "edit" key is written only when true, so a missing key reads back as false.
            if (canEdit) {
                jsonObject.put("edit", canEdit);
            }
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int compareTo(AppObject o) {
        // Compares lowercased names, so "apple" sorts before "Banana"; if either name is null, the
        // exception is caught and the pair counts as equal (0).
        try {
            return name.toLowerCase().compareTo(o.getName().toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
