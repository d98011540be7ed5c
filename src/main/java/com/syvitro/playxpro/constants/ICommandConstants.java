package com.syvitro.playxpro.constants;

/**
 * Tablet link: frames are "id:value". Settings travel under COMMAND_SETTING as "cmd|data"
 * (SettingFromTabManager).
 */
public interface ICommandConstants {

    // frame ids
    int COMMAND_KTV_INFO = 30;
    int COMMAND_SETTING = 99;
}
