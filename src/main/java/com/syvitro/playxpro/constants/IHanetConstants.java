package com.syvitro.playxpro.constants;

import android.net.Uri;

public interface IHanetConstants {

    // UI languages: "ll" or "ll_CC" (DBFragmentActivity.changeLanguage), also the asset folders
    // term/<code>/. LANGUAGE_CODES[2] is the default.
    String[] LANGUAGE_CODES = {"en", "zh_CN", "vi"};
    // Speech-recognition locale of each LANGUAGE_CODES entry: same order, same length.
    String[] EXTRA_LANGUAGE_CODES_NORMAL = {"en-US", "zh-CN", "vi-VN"};

    // Genres left out of the genre rows (16 is also left out of the singer-genre ranking).
    int[] REMOVE_GENRE_IDS = {16};

    // Serial-number prefixes of licensed boxes (DBFragmentActivity.isCorrectPrefixForSerial).
    String[] LIST_PREFIX_LICENSE = {"PXO"};

    // AppObject.getType() of an app that is launched directly; other types open DetailAppActivity.
    int TYPE_APP_LAUNCH = 41;

    // Extra "t" of the <pkg>.action.DOWNLOAD broadcast
    int TYPE_DOWNLOAD_DONE = 82;
    int TYPE_DOWNLOAD_CHECK = 153;

    // DBFragmentActivity.checkDeviceInfo() results
    int DEVICE_INFO_NONE = -1;
    int DEVICE_INFO_MISMATCH = 121;
    int DEVICE_INFO_OK = 128;

    // YoutubeLinkProvider
    String YOUTUBE_LINK_AUTHORITY = "com.syvitro.playxpro.provider.YoutubeLinkProvider";
    Uri CONTENT_URI = Uri.parse("content://" + YOUTUBE_LINK_AUTHORITY + "/hanet_youtube");
}
