package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One song the tablet asks to delete (command 10). Serializable because the list travels as an
 * intent extra to DeleteActivity.
 */
public class DeleteObject implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
