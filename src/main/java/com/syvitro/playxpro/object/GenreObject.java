/*
 * Represents a genre with an id and a comma-separated name. setName splits the name into
 * alternative labels kept in listNames, and isGenre checks a text against those labels without
 * regard to case.
 */
package com.syvitro.playxpro.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvitro.utils.StringUtils;

import java.util.ArrayList;

public class GenreObject {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Gson sets name directly without calling setName, so a parsed object gets no labels here
     * until setName or setListNames runs.
     */
    private ArrayList<String> listNames;

    public GenreObject(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        setListNames(name);
    }

    public void setListNames(String name) {
        if (!StringUtils.isEmptyString(name)) {
            // Splits on runs of commas and appends without clearing, so calling setName twice
            // accumulates labels. "Pop,,Rock" gives [Pop, Rock], but "Pop, Rock" keeps the leading
            // space in " Rock".
            String[] array = name.split("\\,+");
            if (array != null && array.length > 0) {
                if (listNames == null) {
                    listNames = new ArrayList<>();
                }
                for (String s : array) {
                    if (listNames != null && !StringUtils.isEmptyString(s)) {
                        listNames.add(s);
                    }
                }
            }
        }
    }

    public ArrayList<String> getListNames() {
        return listNames;
    }

    public boolean isGenre(String text) {
        try {
            if (listNames != null && listNames.size() > 0) {
                if (!StringUtils.isEmptyString(text)) {
                    for (String s : listNames) {
                        // A match must cover the whole label, ignoring case: with the label "Pop",
                        // "pop" matches but "pop music" does not.
                        if (s.equalsIgnoreCase(text)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
