package com.syvitro.playxpro.object.rainbow;

/**
 * Answer of the POS get_minutes / get_minutes_left routes (IDataRainBow). No caller reads a field.
 */
public class MinutesRainbow {
}
