package com.syvitro.playxpro.object;

/**
 * Gson target of DataOffline.parsingSettingOptionIndexObject; no caller reads a field.
 */
public class OptionSettingObject {
}
