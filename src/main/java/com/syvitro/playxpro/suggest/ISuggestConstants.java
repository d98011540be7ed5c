/*
 * Holds suggestion type codes and SQL templates that rank rows of the karaoke_values table by how
 * often an id occurs.
 */
package com.syvitro.playxpro.suggest;

public interface ISuggestConstants {
    int TYPE_SUGGEST_NEWEST = 20;
    int TYPE_SUGGEST_AI = 22;
    int TYPE_SUGGEST_FAVORITE = 21;
    int TYPE_SUGGEST_GENRE = 17;

    /**
     * Counts rows per bonus_id among rows with event_id 1 and puts the most frequent first. %1$s
     * and %2$s are positional format arguments that SQLite reads in LIMIT a,b as offset and row
     * count, so 0 and 20 return the first 20 groups.
     */
    public final static String QUERY_MOST_SELECTED_SONGS = "Select * , count([karaoke_values].[bonus_id]) as SelectedNumber FROM [karaoke_values] " +
            "WHERE [karaoke_values].[event_id]=\"1\" GROUP BY [karaoke_values].[bonus_id] ORDER BY count([karaoke_values].[bonus_id]) DESC LIMIT %1$s,%2$s";

    public final static String QUERY_MOST_SELECTED_SINGERS = "SELECT * , count([karaoke_values].[bonus_id]) as SelectedNumber FROM [karaoke_values] " +
            "WHERE [karaoke_values].[event_id]=\"2\" GROUP BY [karaoke_values].[bonus_id] ORDER BY count([karaoke_values].[bonus_id]) DESC LIMIT %1$s,%2$s";

    /**
     * Same ranking, but grouped by genreid, and rows whose genreid is -1 are dropped. The singer
     * variant below also filters on type -2 and leaves out genreid 16.
     */
    public final static String QUERY_MOST_SELECTED_SONG_GENRES = "SELECT *, count([karaoke_values].[genreid]) as SelectedNumber FROM [karaoke_values] " +
            "WHERE [karaoke_values].[event_id]=\"1\" and [karaoke_values].type=\"-1\" and [karaoke_values].[genreid]!=\"-1\" GROUP BY [karaoke_values].[genreid] ORDER BY count([karaoke_values].[genreid]) DESC LIMIT %1$s,%2$s";

    public final static String QUERY_MOST_SELECTED_SINGERS_GENRES = "SELECT *, count([karaoke_values].[genreid]) as SelectedNumber FROM [karaoke_values] " +
            "WHERE [karaoke_values].[event_id]=\"2\" and [karaoke_values].type=\"-2\" and [karaoke_values].[genreid]!=\"-1\" and [karaoke_values].[genreid]!=\"16\" GROUP BY [karaoke_values].[genreid] ORDER BY count([karaoke_values].[genreid]) DESC LIMIT %1$s,%2$s";

    int MIN_RECORD_TO_SUGGEST = 20;
    int MAX_SUGGEST_SONG_FOR_SINGER = 20;
}
