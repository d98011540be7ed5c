/*
 * Shared constants for NAS access: URL path segments, the two NAS ports, String.format patterns
 * for base URLs, a query parameter prefix, a page size and local file names.
 */
package com.syvitro.playxpro.hanetnas;

public interface IHanetNasConstants {

    String REGION_KARAOKE_JSON = "/karaoke.json";
    String REGION_SERIAL = "/serial";
    String REGION_DATA = "/data_nas";
    // the NAS's song files, on NAS_PORT_FILE
    String REGION_SONGS = "/songs";
    String REGION_EXTERNAL_SONG = "/importExternalSong";
    /**
     * Port that serves files: data_nas/karaoke.json, data_nas/karaoke.cblite and the /youtube
     * folder.
     */
    int NAS_PORT_FILE = 8888;
    /**
     * Port that answers list and serial requests.
     */
    int NAS_PORT_LIST = 9999;

    /**
     * Name of the local copy whose MD5 is compared with the NAS database hash.
     */
    String FILE_KARAOKE_CHECK_DATABASE = "checks.dat";

    String LINK_DEFAULT = "http://%1$s";
    String HANET_NEWPIPE = "http://%1$s:8080/";
    String HANET_SERVER_NEWPIPE = "http://yt-link.karaoke-vendor.example/vendor/?";
    String REGION_ID = "id=";
    /**
     * The first argument is the host; the port goes into %2$s, and an int is printed in decimal.
     */
    String FORMAT_LINK_NAS_DEFAULT = "http://%1$s:%2$s";
    /**
     * Concatenated directly with a boolean, giving "isL4=true" or "isL4=false".
     */
    String PARAM_IS_HIDDEN = "isL4=";
    int MAX_SONG_NAS_PERPAGE = 50;

    String FILE_NAS_OPTIONS = "nas_options.dat";
}
