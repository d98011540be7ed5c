/*
 * Four direction codes for arrow keys, shared by fragments and keyboard listeners.
 */
package com.syvitro.theme.abtractclass.fragment;

public interface IDBFragmentConstants {

    // IDBKeyboardListener.onKeyDirection values
    int KEY_DIRECTION_UP = 8;
    int KEY_DIRECTION_DOWN = 9;
    int KEY_DIRECTION_LEFT = 16;
    int KEY_DIRECTION_RIGHT = 17;
}
