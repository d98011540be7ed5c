package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the download page index kept in OptionIndexObject: a page and its state.
 */
public class IndexDownLoadObject {
    @SerializedName("page")
    private int page;
    @SerializedName("state")
    private int state;

    public IndexDownLoadObject(int page, int state) {
        this.page = page;
        this.state = state;
    }
}
