/*
 * Groups string constants that name the columns of song, YouTube song and YouTube link records.
 * Each nested interface holds one record's column names, so callers refer to a column through a
 * constant instead of a literal.
 */
package com.syvitro.playxpro.object.datase;

/**
 * List tables and columns
 */
public class Tables {

    // ============ song ============

    public interface Song {
        String id = "id";
        String songId = "songId";
        String fullName = "fullName";
        String linkImage = "linkImage";
        String fileName = "fileName";
        String typeSong = "typeSong";
        /**
         * The value is all lowercase, unlike the constant's name, so lookups by this key use
         * "timestamp".
         */
        String timeStamp = "timestamp";
        String countSong = "countSong";
    }

    // ============ song youtube ============

    public interface SongYoutubeOnl {
        String forSearch = "forSearch";
        String audioOnlyStream = "audioOnlyStream";
        String videoOnlyStream = "videoOnlyStream";
        String channel = "channel";
        String id = "id";
        String title = "title";
        String img = "img";
    }

    public interface LinkYoutube {
        String id = "id";
        String linkNormal = "linkNormal";
    }
}
