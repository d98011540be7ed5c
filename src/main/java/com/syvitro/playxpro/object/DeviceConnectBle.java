package com.syvitro.playxpro.object;

/**
 * Answer of pxo/ring/isExisted (IDataOnline.checkDeviceBleConnect). No caller reads a field.
 */
public class DeviceConnectBle {
}
