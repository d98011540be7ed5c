package com.syvitro.playxpro.object;

/**
 * Answer of /getYT, /parseYT and the NAS /get?videoId route. No caller reads a field.
 */
public class YoutubeServerWithIp {
}
