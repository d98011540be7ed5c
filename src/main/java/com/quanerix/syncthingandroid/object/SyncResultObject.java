/*
 * Gson fills this envelope from each registry answer; only status decides success, compared to
 * "OK" ignoring case.
 */
package com.quanerix.syncthingandroid.object;

/**
 * Envelope of the KTV registry answers: {"status": "OK"|..., "message": ..., "data": ...}.
 */
public class SyncResultObject {

    private static final String STATUS_OK = "OK";

    private String status;
    private String message;
    private String data;

    public SyncResultObject() {
    }

    public SyncResultObject(String msg) {
        this.message = msg;
    }

    public SyncResultObject(String msg, String data) {
        this.message = msg;
        this.data = data;
    }

    /**
     * A missing status gives false without throwing, since the constant is the receiver; "ok"
     * counts as success.
     */
    public boolean isResultOk() {
        return STATUS_OK.equalsIgnoreCase(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }
}
