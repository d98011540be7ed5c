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

    // YoutubeLinkProvider
    Uri CONTENT_URI = Uri.parse("content://com.syvitro.playxpro.provider.YoutubeLinkProvider/hanet_youtube");
}
