/*
 * Base for speech adapters that keeps the activity and the result listener as public fields for
 * subclasses to use, and requires each subclass to supply onDestroy.
 */
package com.syvitro.playxpro.object;

import com.syvitro.playxpro.DBFragmentActivity;
import com.syvitro.theme.listener.IHanetSpeechListener;

public abstract class HanetAbstractSpeechObject {

    public DBFragmentActivity mContext;
    public IHanetSpeechListener mHanetSpeechListener;

    public HanetAbstractSpeechObject(DBFragmentActivity context, IHanetSpeechListener hanetListener) {
        this.mContext = context;
        this.mHanetSpeechListener = hanetListener;
    }

    public abstract void onDestroy();
}
