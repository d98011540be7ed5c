/*
 * Carries three lists produced together: songs and singers as HanetDataObject, and genres as
 * GenreObject. Each setter stores the caller's list reference itself, and each getter returns that
 * same reference, so a change made through either side is seen by the other.
 */
package com.syvitro.playxpro.suggest;

import com.syvitro.playxpro.object.GenreObject;
import com.syvitro.playxpro.object.HanetDataObject;

import java.util.ArrayList;

/**
 * Result of SuggestManager: suggested songs, singers and the genres that have songs. A list stays
 * null until it is set.
 */
public class SuggestObject {
    private ArrayList<HanetDataObject> listSongObjects;
    private ArrayList<HanetDataObject> listSingerObjects;
    private ArrayList<GenreObject> listGenreObject;

    public ArrayList<HanetDataObject> getListSongObjects() {
        return listSongObjects;
    }

    public void setListSongObjects(ArrayList<HanetDataObject> listSongObjects) {
        this.listSongObjects = listSongObjects;
    }

    public ArrayList<HanetDataObject> getListSingerObjects() {
        return listSingerObjects;
    }

    public void setListSingerObjects(ArrayList<HanetDataObject> listSingerObjects) {
        this.listSingerObjects = listSingerObjects;
    }

    public void setListGenreObject(ArrayList<GenreObject> listGenreObject) {
        this.listGenreObject = listGenreObject;
    }
}
