package com.syvitro.playxpro.object;

/**
 * Answer of the YouTube / MixCloud stream-link routes (IDataOnline, MyApiV2). No caller reads a field.
 */
public class YouTubeObject {
}
