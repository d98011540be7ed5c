package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A karaoke song as sent by the server (GetNewestSongObject "songs"), kept in downloads.dat,
 * favorites.dat and the song store. videoPath and suggestSong are run-time only.
 */
public class SongObject extends HanetDataObject {
    @SerializedName("fullName")
    private String fullName;
    @SerializedName("genreId")
    private String genreId;
    // File name of the song on the server and in the download folder.
    @SerializedName("fileDownload")
    private String fileDownload;
    @SerializedName("md5")
    private String md5;
    @SerializedName("nameImg")
    private String nameImg;
    @SerializedName("realLinkImage")
    private String realLinkImage;
    @SerializedName("singers")
    private ArrayList<SingerObject> singerObjects;
    // Failed download attempts, saved with the pending downloads.
    @SerializedName("numberError")
    private int numberError;
    // False for a song imported from a file found in the old download location.
    @SerializedName("autoImport")
    private boolean autoImport = true;

    // Local file to play, set once the file is found on the box.
    private transient String videoPath;
    // the song's beat when it is a file of its own beside the video (HanetNormalVideoView.setAudioPath)
    private transient String audioPath;
    private transient boolean suggestSong;

    public String getFullName() {
        return fullName;
    }

    public String getGenreId() {
        return genreId;
    }

    public String getFileDownload() {
        return fileDownload;
    }

    public String getMd5() {
        return md5;
    }

    public String getNameImg() {
        return nameImg;
    }

    public void setRealLinkImage(String realLinkImage) {
        this.realLinkImage = realLinkImage;
    }

    public ArrayList<SingerObject> getSingerObjects() {
        return singerObjects;
    }

    public int getNumberError() {
        return numberError;
    }

    public void setNumberError(int numberError) {
        this.numberError = numberError;
    }

    public void setAutoImport(boolean autoImport) {
        this.autoImport = autoImport;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setSuggestSong(boolean suggestSong) {
        this.suggestSong = suggestSong;
    }

    /**
     * The song's file name, which the server uses to look the song up (HanetNetUtils
     * .getSongFromFiles).
     */
    public String getSongFileData() {
        return fileDownload;
    }

    /**
     * Copy with every field, run-time ones included. The singer list is a new list holding the
     * same singer objects.
     */
    public SongObject cloneSong() {
        SongObject song = new SongObject();
        song.setId(getId());
        song.fullName = fullName;
        song.genreId = genreId;
        song.fileDownload = fileDownload;
        song.md5 = md5;
        song.nameImg = nameImg;
        song.realLinkImage = realLinkImage;
        song.singerObjects = singerObjects != null ? new ArrayList<>(singerObjects) : null;
        song.numberError = numberError;
        song.autoImport = autoImport;
        song.videoPath = videoPath;
        song.audioPath = audioPath;
        song.suggestSong = suggestSong;
        return song;
    }
}
