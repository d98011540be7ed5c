package com.syvitro.playxpro.object;

/**
 * Answer of /api/youtube-parse and online_main.php (MyApiV2). No caller reads a field.
 */
public class YoutubeVK {
}
