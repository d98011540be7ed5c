package com.syvitro.playxpro.listener;

public interface IObjectResultToken {
    // token is null or empty when none could be had
    void onResultToken(String token);
}
