package com.syvitro.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Utils {

    // Standard Base64 of the UTF-8 bytes, on one line
    public static String encode(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
