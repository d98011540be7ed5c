package com.syvitro.playxpro.object;

import android.app.Activity;

/**
 * A row of SettingActivity's list: its title and the settings screen that
 * SettingActivity.ISettingCallback.onClick opens for it.
 */
public class SystemSettingObject {
    private final int titleResId;
    private final Class<? extends Activity> screen;

    public SystemSettingObject(int titleResId, Class<? extends Activity> screen) {
        this.titleResId = titleResId;
        this.screen = screen;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public Class<? extends Activity> getScreen() {
        return screen;
    }
}
