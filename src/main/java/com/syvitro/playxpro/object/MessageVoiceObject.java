package com.syvitro.playxpro.object;

/**
 * Answer of pxo/settings/voice_message (IDataVoiceOnline.getVoiceMessage). No caller reads a field.
 */
public class MessageVoiceObject {
}
