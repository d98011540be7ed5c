/*
 * Adapts Android's RecognitionListener callbacks to the app's IHanetSpeechListener. Readiness,
 * speech start and end, volume level and errors are forwarded as they arrive, and final results
 * are reduced to one string. Each forward first checks the inherited listener for null, so a
 * missing listener turns the callbacks into no-ops. Partial results, raw audio buffers and extra
 * events are ignored, and onDestroy does nothing.
 */
package com.syvitro.playxpro.object;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.syvitro.playxpro.DBFragmentActivity;
import com.syvitro.theme.listener.IHanetSpeechListener;

import java.util.ArrayList;

public class GoogleSpeechObject extends HanetAbstractSpeechObject implements RecognitionListener {

    public static final String TAG = "GoogleSpeechObject";

    public GoogleSpeechObject(DBFragmentActivity context, IHanetSpeechListener hanetListener) {
        super(context, hanetListener);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        if (mHanetSpeechListener != null) {
            mHanetSpeechListener.onReadyForSpeech();
        }
    }

    @Override
    public void onBeginningOfSpeech() {
        if (mHanetSpeechListener != null) {
            mHanetSpeechListener.onBeginningOfSpeech();
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        if (mHanetSpeechListener != null) {
            mHanetSpeechListener.onRmsChanged(rmsdB);
        }
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        if (mHanetSpeechListener != null) {
            mHanetSpeechListener.onEndOfSpeech();
        }
    }

    /**
     * Passes the SpeechRecognizer error code on unchanged.
     */
    @Override
    public void onError(int error) {
        if (mHanetSpeechListener != null) {
            mHanetSpeechListener.onError(error);
        }
    }

    @Override
    public void onResults(Bundle results) {
        if (mHanetSpeechListener != null) {
            String text = null;
            try {
                if (results != null) {
                    // Takes the first candidate in RESULTS_RECOGNITION. If the bundle or list is
                    // null or empty, or reading it fails, onResults still fires with null, so the
                    // listener is told the session ended.
                    ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    if (matches != null && matches.size() > 0) {
                        text = matches.get(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHanetSpeechListener.onResults(text);
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onDestroy() {

    }
}
