/*
 * Shows whether auto next song is on and flips the stored flag on OK. showState reads the flag
 * from SettingManager on every call, so the text always matches the saved value rather than a
 * local copy.
 */
package com.syvitro.playxpro;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.theme.view.DBKeyboardView;

/**
 * Auto-next settings screen: OK switches auto next song on or off.
 * Auto-next settings screen. Back finishes it and returns to whatever activity lies below.
 */
public class SettingAutoNextActivity extends DBFragmentActivity {
    public final static String TAG = SettingAutoNextActivity.class.getSimpleName();
    private TextView mTvState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_auto_next);
        TextView tvEnter = findViewById(R.id.tv_enter);
        tvEnter.setTypeface(mTypefaceLight);
        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setTypeface(mTypefaceLight);
        tvEnter.setText(R.string.title_switch_on_off);
        mTvState = findViewById(R.id.tv_setting_state);
        showState();
    }

    /**
     * Fills the shared state format with the setting title and the on or off word.
     */
    private void showState() {
        mTvState.setText(getString(R.string.format_setting_state, getString(R.string.title_setting_auto_next),
                getString(SettingManager.getAutoNextSong(this) ? R.string.title_on : R.string.title_off)));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHome();
            return true;
        }
        if (DBKeyboardView.isEnterKey(keyCode)) {
            // Reads the current value, saves its negation, then redraws from storage.
            SettingManager.setAutoNextSong(this, !SettingManager.getAutoNextSong(this));
            showState();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes only this activity, so the screen that opened it, such as the settings list, comes
     * back.
     */
    private void backToHome() {
        finish();
    }
}
