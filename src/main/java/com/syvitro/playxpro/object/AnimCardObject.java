/*
 * Base for focusable cards whose subclasses supply the focus animations. setIsFocus calls the
 * hooks when focus actually changes. onRender asks an outside listener to build the card's View
 * and keeps it in the protected mRootView field, where subclasses can reach it.
 */
package com.syvitro.playxpro.object;

import android.view.View;

public abstract class AnimCardObject {
    protected View mRootView;
    protected boolean isFocus;
    private int id;

    public AnimCardObject(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setIsFocus(boolean isFocus) {
        // Acts only on a real change, so repeated calls with the same value run no hooks; the
        // hooks run before the field is updated, so inside them isFocus still reports the old
        // state.
        if (this.isFocus != isFocus) {
            invalidateFocus();
            if (isFocus) {
                startAnimWhenFocus();
            } else {
                startAnimLostFocus();
            }
            this.isFocus = isFocus;
        }
    }

    public void onRender(OnRenderListener onRenderListener) {
        if (onRenderListener != null) {
            // A null listener leaves any earlier mRootView in place.
            mRootView = onRenderListener.onRender(this);
        }
    }

    protected abstract void startAnimWhenFocus();

    protected abstract void startAnimLostFocus();

    protected abstract void invalidateFocus();

    public interface OnRenderListener {
        View onRender(AnimCardObject animCardObject);
    }

    public interface OnSelectedItemListener {
        void onClickItem(AnimCardObject animCardObject);
    }
}
