package com.syvitro.playxpro.object;

/**
 * Answer of pxo/KTV/getSoundcloudKey (IDataOnline.getListSongOfSoundCloud). No caller reads a field.
 */
public class ResultKeySoundCloud {
}
