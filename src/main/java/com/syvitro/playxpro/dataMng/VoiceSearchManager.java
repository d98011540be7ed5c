/*
 * Singleton that owns one Android SpeechRecognizer for voice search and starts and stops listening
 * on request. initVoiceSearch builds the recognizer and its recognition intent only for a
 * GoogleSpeechObject callback, which also receives the results. mIsListening guards against
 * starting twice. onResetState and onResume tear down and rebuild the recognizer around pauses,
 * and onDestroy drops the instance so getInstance creates a new one.
 */
package com.syvitro.playxpro.dataMng;

import android.content.Intent;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.syvitro.playxpro.DBFragmentActivity;
import com.syvitro.playxpro.constants.IHanetConstants;
import com.syvitro.playxpro.object.GoogleSpeechObject;
import com.syvitro.playxpro.object.HanetAbstractSpeechObject;
import com.syvitro.utils.ApplicationUtils;

public class VoiceSearchManager implements IHanetConstants {

    /**
     * Requested minimum speech length in milliseconds, sent as a recognition intent extra.
     */
    public static final int EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS = 15000;
    public static final float EXTRA_CONFIDENCE_SCORES = 0.9f;
    /**
     * Only the top recognition result is requested.
     */
    public static final int MAX_RESULT = 1;
    /**
     * Half of the wait before a delayed start; startRecognition waits twice this.
     */
    public static final int DELTA_TIME = 500;
    public static final String TAG = "VoiceSearchManager";
    private static VoiceSearchManager ourInstance;
    private DBFragmentActivity mContext;
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;
    private HanetAbstractSpeechObject mCallback;
    private Handler mHandler = new Handler();
    /**
     * Set when listening starts; cleared by stopRecognition and onResetState.
     */
    private boolean mIsListening;
    /**
     * Set when onResetState destroyed a recognizer, so onResume knows to rebuild it.
     */
    private boolean isReset;
    /**
     * Language from the last initVoiceSearch, reused when onResume rebuilds.
     */
    private String mLanguae;

    private VoiceSearchManager() {

    }

    /**
     * Creates the instance lazily; after onDestroy clears it, the next call returns a new manager
     * with no recognizer.
     */
    public static VoiceSearchManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new VoiceSearchManager();
        }
        return ourInstance;
    }

    /**
     * Destroys the recognizer, which stops any listening, and sets isReset so onResume rebuilds it
     * with the stored context, callback and language. isReset is only set when a recognizer existed.
     */
    public void onResetState() {
        mHandler.removeCallbacksAndMessages(null);
        try {
            if (mSpeechRecognizer != null) {
                mSpeechRecognizer.destroy();
                mSpeechRecognizer = null;
                mIsListening = false;
                isReset = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        if (isReset) {
            isReset = false;
            initVoiceSearch(mContext, mCallback, mLanguae);
        }

    }

    /**
     * Also drops the intent and the singleton, so a later getInstance starts from scratch.
     */
    public void onDestroy() {
        onResetState();
        mSpeechRecognizerIntent = null;
        ourInstance = null;
    }

    /**
     * Stores context, callback and language first, so onResume can rebuild with them even for a
     * callback type that gets no recognizer. For a GoogleSpeechObject it creates a recognizer
     * reporting to that callback, with an intent for free-form speech in the given language, also
     * listed as the additional language, and one result.
     */
    public void initVoiceSearch(DBFragmentActivity context, HanetAbstractSpeechObject callback, String language) {
        try {
            mLanguae = language;
            mCallback = callback;
            mContext = context;
            if (callback instanceof GoogleSpeechObject) {
                mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
                mSpeechRecognizer.setRecognitionListener((GoogleSpeechObject) callback);
                mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
                mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, MAX_RESULT);
                mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES, EXTRA_CONFIDENCE_SCORES);
                mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS);
                mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
                mSpeechRecognizerIntent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[]{language});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts listening only when not already listening and the callback is a GoogleSpeechObject;
     * mIsListening is set only if startListening returns without throwing.
     */
    private void startProcess() {
        try {
            if (!mIsListening) {
                if (mCallback instanceof GoogleSpeechObject) {
                    mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                    mIsListening = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when offline or already listening. With isDelay, listening starts after 1000
     * ms (2 * DELTA_TIME), and true is returned before that happens. Without it, the result tells
     * whether listening started.
     */
    public synchronized boolean startRecognition(DBFragmentActivity activity, boolean isDelay) {
        if (!ApplicationUtils.isOnline(activity)) {
            return false;
        }

        if (mIsListening) {
            return false;
        }
        if (isDelay) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startProcess();
                }
            }, DELTA_TIME * 2);
            return true;
        } else {
            if (!mIsListening) {
                try {
                    startProcess();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return mIsListening;
            }
            return false;
        }
    }

    /**
     * mIsListening is cleared even if cancel throws. A pending delayed start is removed too.
     */
    public synchronized void stopRecognition() {
        mHandler.removeCallbacksAndMessages(null);
        if (mIsListening) {
            try {
                if (mCallback instanceof GoogleSpeechObject) {
                    mSpeechRecognizer.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mIsListening = false;
        }
    }

    public boolean isIsListening() {
        return mIsListening;
    }
}
