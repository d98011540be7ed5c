package com.syvitro.playxpro.object;

/**
 * Gson target of DataOffline.parsingOptionObject; no caller reads a field.
 */
public class OptionObject {
}
