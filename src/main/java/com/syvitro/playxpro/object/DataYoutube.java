package com.syvitro.playxpro.object;

/**
 * Answer of /media/youtube/get-link-youtube (MyApiV2.getLinkStreamYoutubeQuality). No caller reads a field.
 */
public class DataYoutube {
}
