package com.syvitro.playxpro.object;

/**
 * Answer of /senddataNP (MyApiV2.sendDataNP). No caller reads a field.
 */
public class Status {
}
