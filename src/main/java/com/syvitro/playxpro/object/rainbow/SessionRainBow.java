/*
 * Wraps a single string that Gson reads from the JSON key companies and exposes through a getter
 * and setter.
 */
package com.syvitro.playxpro.object.rainbow;

import com.google.gson.annotations.SerializedName;

public class SessionRainBow {
    @SerializedName("companies")
    String companies;

    public String getCompanies() {
        return companies;
    }

    public void setCompanies(String companies) {
        this.companies = companies;
    }

}
