package com.syvitro.playxpro.object;

/**
 * Answer of /getSC and /parseSC (SoundCloud link resolvers). No caller reads a field.
 */
public class HanetSoundCloud {
}
