package com.syvitro.playxpro.object;

/**
 * Answer of pxo/KTV/device (IDataOnline.checkBoxExitKTVID). No caller reads a field.
 */
public class ResultKTV {
}
