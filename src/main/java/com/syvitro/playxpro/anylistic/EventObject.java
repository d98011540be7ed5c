package com.syvitro.playxpro.anylistic;

/**
 * One row of the analytics table karaoke_values. eventId "1" is a selected song, "2" a selected
 * singer (type "-1"/"-2"); group events carry their group and event names.
 */
public class EventObject {
    String group;
    String eventId;
    String type;
    String bonusId;
    String genreId;
    long time;

    public EventObject(String group, String eventId, String type, String bonusId, String genreId, long time) {
        this.group = group;
        this.eventId = eventId;
        this.type = type;
        this.bonusId = bonusId;
        this.genreId = genreId;
        this.time = time;
    }

    public String getBonusId() {
        return bonusId;
    }

    public String getGenreId() {
        return genreId;
    }
}
