package com.syvitro.playxpro.object;

/**
 * Answer of voice/upload (IDataVoiceOnline.uploadImage). No caller reads a field.
 */
public class UploadMultipartObject {
}
