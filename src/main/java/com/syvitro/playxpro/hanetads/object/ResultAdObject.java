package com.syvitro.playxpro.hanetads.object;

/**
 * The ads server envelope {error, message}. The numeric error is kept as text; "0" means success.
 */
public class ResultAdObject {
    private String error;
    private String msg;

    public ResultAdObject(String error) {
        this.error = error;
    }

    public boolean isResultOk() {
        return "0".equals(error);
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
