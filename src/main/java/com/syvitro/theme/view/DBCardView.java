/*
 * Card that takes focus, animates its scale to 1.1 when focused and back to 1 when not over 150
 * ms, and forwards each focus change to the listener given to setOnSelectedListener.
 */
package com.syvitro.theme.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Card root of the app and genre tiles: focusable, grows about its pivot while focused and
 * reports focus changes to its OnSelectedListener.
 */
public class DBCardView extends FrameLayout {
    private static final float FOCUS_SCALE = 1.1f;
    private static final int ANIM_DURATION_MS = 150;

    public interface OnSelectedListener {
        void onSelectView(boolean hasFocus);
    }

    private OnSelectedListener mOnSelectedListener;

    public DBCardView(Context context) {
        this(context, null);
    }

    public DBCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DBCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout is not focusable by default; without this the card never gets focus, and
        // onFocusChanged never scales it.
        setFocusable(true);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        float scale = gainFocus ? FOCUS_SCALE : 1f;
        // A new animate() call cancels any running scale animation, so fast focus moves end at the
        // latest target.
        animate().scaleX(scale).scaleY(scale).setDuration(ANIM_DURATION_MS).start();
        if (mOnSelectedListener != null) {
            mOnSelectedListener.onSelectView(gainFocus);
        }
    }
}
