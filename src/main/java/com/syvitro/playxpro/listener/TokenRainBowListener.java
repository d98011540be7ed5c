package com.syvitro.playxpro.listener;

public interface TokenRainBowListener {
    // token is null or empty when the POS gave none
    void onToken(String token);
}
