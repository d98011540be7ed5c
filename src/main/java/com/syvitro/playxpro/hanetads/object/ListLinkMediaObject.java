package com.syvitro.playxpro.hanetads.object;

import java.util.ArrayList;

/**
 * Media file URLs of the ads to download ahead of time.
 */
public class ListLinkMediaObject extends ResultAdObject {
    private ArrayList<String> listLinkMedias;

    public ListLinkMediaObject(String error) {
        super(error);
    }

    public ArrayList<String> getListLinkMedias() {
        return listLinkMedias;
    }

    public void setListLinkMedias(ArrayList<String> listLinkMedias) {
        this.listLinkMedias = listLinkMedias;
    }
}
