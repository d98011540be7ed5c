package com.syvitro.theme.listener;

public interface IHanetSpeechListener {
    void onReadyForSpeech();

    void onBeginningOfSpeech();

    void onRmsChanged(float rmsdB);

    void onEndOfSpeech();

    // error: a SpeechRecognizer.ERROR_* code
    void onError(int error);

    // text: the top match, or null when there is none
    void onResults(String text);
}
