package com.syvitro.playxpro.object;

/**
 * On-screen keyboard layout read from assets/keyboards/*.dat (JsonParsingUtils.parsingKeyboardObject). No caller reads a field.
 */
public class KeyboardObject {
}
