package com.syvitro.playxpro.object;

/**
 * YouTube link from the NewPipe helper or the vendor link server (JsonParsingUtils.parsingYoutubeNewpipe). No caller reads a field.
 */
public class YoutubeNewpipeOject {
}
