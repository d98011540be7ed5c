package com.syvitro.playxpro.constants;

/**
 * Tablet link: frames are "id:value". Settings travel under COMMAND_SETTING as "cmd|data"
 * (SettingFromTabManager); the SETTING_* values are those cmd numbers.
 */
public interface ICommandConstants {

    // frame ids
    int COMMAND_KTV_INFO = 30;
    int COMMAND_WARNING = 60;
    int COMMAND_SETTING = 99;
    int COMMAND_VERSION_YT_NAS = 100;
    int COMMAND_VERSION_SC_NAS = 101;
    int COMMAND_KTV_ID = 198;
    int COMMAND_NO_KTV = 199;

    // setting commands
    int SETTING_BOX_NAME = 1;
    int SETTING_AUTO_NEXT = 3;
    int SETTING_INFORMATION = 4;
    int SETTING_WARRANTY = 5;
    int SETTING_CAPACITY = 6;
    int SETTING_PASS_HOTSPOT = 7;
    int SETTING_USE_NAS = 8;
    int SETTING_KTV_INFO = 9;
    int SETTING_DELETE_SONGS = 10;
    int SETTING_USE_ASSISTANT = 11;
    int SETTING_IMPORT_SONGS = 12;
    int SETTING_ENABLE_L4 = 13;
    int SETTING_RESET_DATA = 14;
    int SETTING_L4_STATE = 15;
    int SETTING_SEARCH_YOUTUBE = 17;
    int SETTING_SEARCH_SOUNDCLOUD = 18;
    int SETTING_SCORE_YOUTUBE = 20;
    int SETTING_SCORE = 26;
    int SETTING_VERSION_BOX = 45;
    int SETTING_MALL_MODE = 210;
}
