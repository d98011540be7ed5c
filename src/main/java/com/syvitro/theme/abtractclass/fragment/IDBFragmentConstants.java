package com.syvitro.theme.abtractclass.fragment;

public interface IDBFragmentConstants {

    // Arguments that DBFragmentActivity.goToFragment puts in each fragment's bundle
    String KEY_ID_FRAGMENT = "id_fragment";
    String KEY_NAME_FRAGMENT = "name_fragment";

    // IDBKeyboardListener.onKeyDirection values
    int KEY_DIRECTION_UP = 8;
    int KEY_DIRECTION_DOWN = 9;
    int KEY_DIRECTION_LEFT = 16;
    int KEY_DIRECTION_RIGHT = 17;
}
