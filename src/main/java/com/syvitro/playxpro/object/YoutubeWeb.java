package com.syvitro.playxpro.object;

/**
 * Data of the YouTube player?key= route (MyApiV2.getLinkYoutubeAPiv1). No caller reads a field.
 */
public class YoutubeWeb {
}
