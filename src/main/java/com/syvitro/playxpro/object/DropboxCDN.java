package com.syvitro.playxpro.object;

/**
 * Data of /media/song/get-song-dropbox and get-song-image-dropbox. No caller reads a field.
 */
public class DropboxCDN {
}
