package com.syvitro.playxpro.object;

/**
 * Answer of pxo/KTV/nas/list (IDataOnline.getListNasFromServer). No caller reads a field.
 */
public class NasOnlineObject {
}
