/*
 * Holds a web-service result for a KTV (id, name, city code) with its device list, each entry a
 * RestApi.SystemInfo identified by introductId, plus the introductId this result targets.
 * isBoxDownload compares those ids with the local device id taken from the given RestApi, and the
 * other helpers look up or collect entries by introductId. Each helper catches any exception,
 * prints its stack trace and returns false or null.
 */
package com.quanerix.syncthingandroid.object;

import com.syvitro.utils.StringUtils;
import com.quanerix.syncthingandroid.webservice.RestApi;

import java.util.ArrayList;

/**
 * listDevices		List device System
 */
public class ListKtvDeviceObject extends SyncResultObject {

    private static final String TAG = "ListKtvDeviceObject";

    private ArrayList<RestApi.SystemInfo> listDevices;
    private String ktvId;
    private String ktvName;
    private int cityCode;

    private String introductId;

    public ListKtvDeviceObject() {
        super();
    }

    public ListKtvDeviceObject(String msg) {
        super(msg);
    }

    public ListKtvDeviceObject(String msg, String data) {
        super(msg, data);
    }

    public String getKtvId() {
        return ktvId;
    }

    public void setKtvId(String ktvId) {
        this.ktvId = ktvId;
    }

    public String getKtvName() {
        return ktvName;
    }

    public void setKtvName(String ktvName) {
        this.ktvName = ktvName;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public ArrayList<RestApi.SystemInfo> getListDevices() {
        return listDevices;
    }

    public void setListDevices(ArrayList<RestApi.SystemInfo> listDevices) {
        this.listDevices = listDevices;
    }

    public String getIntroductId() {
        return introductId;
    }

    public void setIntroductId(String introductId) {
        this.introductId = introductId;
    }

    /**
     * True when an entry's introductId equals the local deviceID and that deviceID matches this
     * object's introductId ignoring case, or when this object's introductId is "0"; because the
     * "0" test runs inside the loop, it still needs a non-empty list and a non-empty local id.
     */
    public boolean isBoxDownload(RestApi restApi) {
        try {
            if(listDevices != null && listDevices.size() > 0 && restApi != null && !StringUtils.isEmptyString(introductId)) {
                String thisIntroduceId = restApi.getLocalDevice().deviceID;
                if(!StringUtils.isEmptyString(thisIntroduceId)) {
                    for (RestApi.SystemInfo systemInfo : listDevices) {
                        // An entry with a null introductId throws a NullPointerException here,
                        // which the catch turns into false.
                        if ((systemInfo.introductId.equals(thisIntroduceId)
                                && thisIntroduceId.equalsIgnoreCase(introductId)) || introductId.equals("0")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first entry whose introductId equals the argument exactly, case-sensitive, or
     * null when none matches, the list is null or empty, or the argument is empty.
     */
    public RestApi.SystemInfo getSystemInfoObject(String introductId) {
        try {
            if(listDevices != null && listDevices.size() > 0 && !StringUtils.isEmptyString(introductId)) {
                for (RestApi.SystemInfo systemInfo : listDevices) {
                    if (systemInfo.introductId.equals(introductId)) {
                        return systemInfo;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the introductIds in list order, duplicates and nulls included; a null or empty list
     * gives an empty list rather than null.
     */
    public ArrayList<String> getListString() {
        try {
            ArrayList<String> listString = new ArrayList<>();
            if(listDevices != null && listDevices.size() > 0) {
                for (RestApi.SystemInfo systemInfo : listDevices) {
                    listString.add(systemInfo.introductId);
                }
            }
            return listString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
