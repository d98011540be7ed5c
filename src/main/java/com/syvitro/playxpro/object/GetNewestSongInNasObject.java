/*
 * Holds one page of songs from a NAS listing response: the current page index, the total page
 * count read from "pageTotal", and the songs read from "song".
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetNewestSongInNasObject {

    @Expose
    @SerializedName("pageIndex")
    private int pageIndex;

    @Expose
    @SerializedName("pageTotal")
    private int totalPage;

    @Expose
    @SerializedName("song")
    private ArrayList<SongObject> listSongObjects;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public ArrayList<SongObject> getListSongObjects() {
        return listSongObjects;
    }

    public void setListSongObjects(ArrayList<SongObject> listSongObjects) {
        this.listSongObjects = listSongObjects;
    }

    /**
     * True only when pageIndex lies in 1..totalPage: page 3 of 3 passes, while page 0 or a total
     * of 0 fails.
     */
    public boolean isAllowUpNext() {
        return pageIndex > 0 && totalPage > 0 && pageIndex <= totalPage;
    }
}
