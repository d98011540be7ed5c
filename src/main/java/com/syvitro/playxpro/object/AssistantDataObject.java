/*
 * Holds one integer setting per voice-assistant command, covering music, volume, tone, lyrics and
 * search actions, which Gson fills from snake_case JSON keys. getEventAssistant turns the loaded
 * values into a map keyed by event name. getEventAssistantDefault instead builds a fixed map of
 * preset values. Each call returns a new HashMap, so callers may change the result without
 * touching this object.
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class AssistantDataObject {

    /**
     * Every field is an int that stays 0 when its key is missing from the JSON; the accessors
     * below read and write the fields one to one, with no checks.
     */
    @Expose
    @SerializedName("next_song")
    private int nextSong;

    @Expose
    @SerializedName("music_pause")
    private int musicPause;

    @Expose
    @SerializedName("music_resume")
    private int musicResume;

    @Expose
    @SerializedName("music_replay")
    private int musicReplay;

    @Expose
    @SerializedName("sound_increases")
    private int soundIncreases;

    @Expose
    @SerializedName("sound_decreases")
    private int soundDecreases;

    @Expose
    @SerializedName("search_genre")
    private int searchGenre;

    @Expose
    @SerializedName("tone_increases")
    private int toneIncreases;

    @Expose
    @SerializedName("tone_decreases")
    private int toneDecreases;

    @Expose
    @SerializedName("lyrics_on_off")
    private int lyricsOnOff;

    @Expose
    @SerializedName("search_song")
    private int searchSong;

    @Expose
    @SerializedName("search_singer")
    private int searchSinger;

    @Expose
    @SerializedName("search_cancel")
    private int searchCancel;

    @Expose
    @SerializedName("select_song")
    private int selectSong;

    @Expose
    @SerializedName("insert_song")
    private int insertSong;

    @Expose
    @SerializedName("delete_song")
    private int deleteSong;

    @Expose
    @SerializedName("play_song")
    private int playSong;

    /**
     * Copies the 17 loaded fields into an 18-entry map and adds a fixed "input.unknown" entry.
     * Some map keys differ from the JSON keys the same fields came from, so lookups must use the
     * map's names. For example, searchSinger is read from "search_singer" but stored as
     * "singer_insert", and playSong is read from "play_song" but stored as "song_play".
     */
    public Map<String, Integer> getEventAssistant() {
        Map<String, Integer> mapEvent = new HashMap<>();
        mapEvent.put("next_song", nextSong);
        mapEvent.put("music_pause", musicPause);
        mapEvent.put("music_resume", musicResume);
        mapEvent.put("music_replay", musicReplay);
        mapEvent.put("sound_increases", soundIncreases);
        mapEvent.put("sound_decreases", soundDecreases);
        mapEvent.put("tone_increases", toneIncreases);
        mapEvent.put("tone_decreases", toneDecreases);
        mapEvent.put("lyrics_on_off", lyricsOnOff);
        mapEvent.put("search_song", searchSong);
        mapEvent.put("singer_insert", searchSinger);
        mapEvent.put(" genre_insert", searchGenre);
        mapEvent.put("search_cancel", searchCancel);
        mapEvent.put("select_song", selectSong);
        mapEvent.put("insert_song", insertSong);
        mapEvent.put("delete_song", deleteSong);
        mapEvent.put("song_play", playSong);
        // Unrecognised input maps to 1 here, whatever was loaded.
        mapEvent.put("input.unknown", 1);
        return mapEvent;
    }

    /**
     * Ignores the loaded fields and returns 22 fixed entries. It also has keys that
     * getEventAssistant lacks, such as sound_max, sound_min and the _to variants, and it uses
     * singer_play where that method uses singer_insert.
     */
    public Map<String, Integer> getEventAssistantDefault() {
        Map<String, Integer> mapEvent = new HashMap<>();
        mapEvent.put("next_song", 1);
        mapEvent.put("music_pause", 1);
        mapEvent.put("music_resume", 1);
        mapEvent.put("music_replay", 1);

        mapEvent.put("sound_increases", 1);
        mapEvent.put("sound_max", 1);
        mapEvent.put("sound_increases_to", 1);

        mapEvent.put("sound_decreases", 1);
        mapEvent.put("sound_min", 1);
        mapEvent.put("sound_decreases_to", 1);

        mapEvent.put("tone_increases", 1);
        mapEvent.put("tone_decreases", 1);
        mapEvent.put("lyrics_on_off", 1);

        // These three search entries are the only ones set to 3; every other entry is 1.
        mapEvent.put("search_song", 3);
        mapEvent.put("singer_play", 3);
        mapEvent.put(" genre_insert", 3);

        mapEvent.put("search_cancel", 1);
        mapEvent.put("select_song", 1);
        mapEvent.put("insert_song", 1);
        mapEvent.put("delete_song", 1);
        mapEvent.put("song_play", 1);
        mapEvent.put("input.unknown", 1);

        return mapEvent;
    }

    public int getDeleteSong() {
        return deleteSong;
    }

    public void setDeleteSong(int deleteSong) {
        this.deleteSong = deleteSong;
    }

    public int getInsertSong() {
        return insertSong;
    }

    public void setInsertSong(int insertSong) {
        this.insertSong = insertSong;
    }

    public int getLyricsOnOff() {
        return lyricsOnOff;
    }

    public void setLyricsOnOff(int lyricsOnOff) {
        this.lyricsOnOff = lyricsOnOff;
    }

    public int getNextSong() {
        return nextSong;
    }

    public void setNextSong(int nextSong) {
        this.nextSong = nextSong;
    }

    public int getMusicPause() {
        return musicPause;
    }

    public void setMusicPause(int musicPause) {
        this.musicPause = musicPause;
    }

    public int getPlaySong() {
        return playSong;
    }

    public void setPlaySong(int playSong) {
        this.playSong = playSong;
    }

    public int getMusicReplay() {
        return musicReplay;
    }

    public void setMusicReplay(int musicReplay) {
        this.musicReplay = musicReplay;
    }

    public int getMusicResume() {
        return musicResume;
    }

    public void setMusicResume(int musicResume) {
        this.musicResume = musicResume;
    }

    public int getSearchSinger() {
        return searchSinger;
    }

    public void setSearchSinger(int searchSinger) {
        this.searchSinger = searchSinger;
    }

    public int getSearchSong() {
        return searchSong;
    }

    public void setSearchSong(int searchSong) {
        this.searchSong = searchSong;
    }

    public int getSelectSong() {
        return selectSong;
    }

    public void setSelectSong(int selectSong) {
        this.selectSong = selectSong;
    }

    public int getSoundDecreases() {
        return soundDecreases;
    }

    public void setSoundDecreases(int soundDecreases) {
        this.soundDecreases = soundDecreases;
    }

    public int getSoundIncreases() {
        return soundIncreases;
    }

    public void setSoundIncreases(int soundIncreases) {
        this.soundIncreases = soundIncreases;
    }

    public int getToneDecreases() {
        return toneDecreases;
    }

    public void setToneDecreases(int toneDecreases) {
        this.toneDecreases = toneDecreases;
    }

    public int getToneIncreases() {
        return toneIncreases;
    }

    public void setToneIncreases(int toneIncreases) {
        this.toneIncreases = toneIncreases;
    }

    public int getSearchGenre() {
        return searchGenre;
    }

    public void setSearchGenre(int searchGenre) {
        this.searchGenre = searchGenre;
    }

    public int getSearchCancel() {
        return searchCancel;
    }

    public void setSearchCancel(int searchCancel) {
        this.searchCancel = searchCancel;
    }
}
