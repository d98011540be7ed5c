/*
 * Holds the paging counters of one download source so they can be saved to and read back from a
 * JSON options file through Gson's serialized names. The counters and the per-page list are plain
 * values with no checks. Each IndexDownLoadObject in listIndex pairs a page number with its state.
 * allowCheckUpdate is the only field kept out of the saved form.
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Paging state of a song download source, saved as options.dat (also nas_options.dat,
 * auto_delete_options.dat, youtube_options.dat). Missing keys read as 0 / null.
 */
public class OptionIndexObject {
    @SerializedName("lastUpdateTime")
    private long lastUpdateTime;
    @SerializedName("pageUpdate")
    private int pageUpdate;
    @SerializedName("totalPage")
    private int totalPage;
    @SerializedName("totalSong")
    private int totalSong;
    /**
     * Null after reading a file without this key, so callers must check it before iterating or
     * adding.
     */
    @SerializedName("listIndex")
    private List<IndexDownLoadObject> listIndex;

    // Run-time flag, not saved: paging is allowed again after each start.
    private transient boolean allowCheckUpdate = true;

    /**
     * The setter stores any long unchanged; nothing here fixes the unit or the clock.
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getPageUpdate() {
        return pageUpdate;
    }

    /**
     * These page counters take any int, negatives included; nothing ties pageUpdate to totalPage.
     */
    public void setPageUpdate(int pageUpdate) {
        this.pageUpdate = pageUpdate;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalSong() {
        return totalSong;
    }

    public void setTotalSong(int totalSong) {
        this.totalSong = totalSong;
    }

    public List<IndexDownLoadObject> getListIndex() {
        return listIndex;
    }

    public void setListIndex(List<IndexDownLoadObject> listIndex) {
        this.listIndex = listIndex;
    }

    /**
     * Gson builds the object through the no-arg constructor, so the initializer runs and this
     * reads true after every load. A false set earlier is lost once the file is read again.
     */
    public boolean isAllowCheckUpdate() {
        return allowCheckUpdate;
    }

    public void setAllowCheckUpdate(boolean allowCheckUpdate) {
        this.allowCheckUpdate = allowCheckUpdate;
    }
}
