package com.syvitro.playxpro.object;

/**
 * A settings row handed to SettingActivity.ISettingCallback.onClick. No caller reads a field.
 */
public class SystemSettingObject {
}
