/*
 * Holds one page of newest songs from JSON. It has the page index, the page count read from
 * "pageTotal", an overall song total, and the song list read from "songs".
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetNewestSongObject {
    @Expose
    @SerializedName("pageIndex")
    private int pageIndex;

    @Expose
    @SerializedName("pageTotal")
    private int totalPage;

    @Expose
    @SerializedName("total")
    private int totalSong;

    @Expose
    @SerializedName("songs")
    private ArrayList<SongObject> listSongObjects;

    public int getTotalSong() {
        return totalSong;
    }

    public void setTotalSong(int totalSong) {
        this.totalSong = totalSong;
    }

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
     * Checks that pageIndex falls within 1..totalPage, so page 2 of 5 is allowed and page 6 of 5
     * is not; totalSong plays no part.
     */
    public boolean isAllowUpNext() {
        return pageIndex > 0 && totalPage > 0 && pageIndex <= totalPage;
    }
}
