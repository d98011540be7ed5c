/*
 * Models a JSON object that Gson reads into lists of audio, link, video and nvideo strings plus
 * one naudio string. The getters return the stored lists themselves, and any key missing from the
 * JSON leaves its field null.
 */
package com.syvitro.playxpro.object.youtubess;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Youtube {
    @SerializedName("audio")
    List<String> audioYTS;
    @SerializedName("link")
    List<String> linkYt;
    @SerializedName("video")
    List<String> videoYT;
    /**
     * Unlike the fields around it, this is a single String rather than a list, so the JSON value
     * for naudio has to be one string.
     */
    @SerializedName("naudio")
    String nAudio;
    @SerializedName("nvideo")
    List<String> nVideo;

    public List<String> getAudioYTS() {
        return audioYTS;
    }

    public void setAudioYTS(List<String> audioYTS) {
        this.audioYTS = audioYTS;
    }

    public List<String> getLinkYt() {
        return linkYt;
    }

    public void setLinkYt(List<String> linkYt) {
        this.linkYt = linkYt;
    }

    public List<String> getVideoYT() {
        return videoYT;
    }

    public void setVideoYT(List<String> videoYT) {
        this.videoYT = videoYT;
    }

    public String getnAudio() {
        return nAudio;
    }

    public void setnAudio(String nAudio) {
        this.nAudio = nAudio;
    }

    public List<String> getnVideo() {
        return nVideo;
    }

    public void setnVideo(List<String> nVideo) {
        this.nVideo = nVideo;
    }
}
