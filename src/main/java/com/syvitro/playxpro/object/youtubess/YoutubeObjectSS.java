package com.syvitro.playxpro.object.youtubess;

/**
 * Answer of /getytss (MyApiV2.getLinkYoutubeSS). No caller reads a field.
 */
public class YoutubeObjectSS {
}
