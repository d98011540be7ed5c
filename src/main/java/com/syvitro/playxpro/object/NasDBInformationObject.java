package com.syvitro.playxpro.object;

import com.google.gson.annotations.SerializedName;

/**
 * Content of the NAS /data_nas/karaoke.json: the md5 of the NAS song database.
 */
public class NasDBInformationObject {
    @SerializedName("md5")
    private String md5;

    public String getMd5() {
        return md5;
    }
}
