package com.syvitro.playxpro.object;

/**
 * Answer of the helper's checkActiveUsb (IDataNasOnline.checkActiveUsb). No caller reads a field.
 */
public class NasHiddenObject {
}
