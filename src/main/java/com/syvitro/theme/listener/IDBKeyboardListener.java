package com.syvitro.theme.listener;

public interface IDBKeyboardListener {
    void onKeyBack();

    // direction: IDBFragmentConstants.KEY_DIRECTION_UP/DOWN/LEFT/RIGHT
    void onKeyDirection(int direction);

    void onKeyDelete();

    void onKeyEnter();

    // true when the key was handled
    boolean onKeyOther(int keyCode);
}
