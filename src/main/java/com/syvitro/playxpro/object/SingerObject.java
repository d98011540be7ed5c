package com.syvitro.playxpro.object;

/**
 * A singer record; listed in a song's "singers" and stored next to the songs.
 */
public class SingerObject extends HanetDataObject {
}
