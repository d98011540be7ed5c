/*
 * Shows whether the score is on and flips its stored flag on OK. The text is redrawn from
 * SettingManager after each change, and back finishes the activity.
 */
package com.syvitro.playxpro;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.theme.view.DBKeyboardView;

/**
 * Score settings screen: OK switches the score on or off.
 * Score settings screen. Back finishes it and returns to the activity below.
 */
public class SettingScoreActivity extends DBFragmentActivity {
    public final static String TAG = SettingScoreActivity.class.getSimpleName();
    /**
     * The state line, written only by showState.
     */
    private TextView mTvState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_score);
        TextView tvEnter = findViewById(R.id.tv_enter);
        tvEnter.setTypeface(mTypefaceLight);
        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setTypeface(mTypefaceLight);
        tvEnter.setText(R.string.title_switch_on_off);
        mTvState = findViewById(R.id.tv_setting_state);
        showState();
    }

    /**
     * Reads the flag on every call, so the text reflects the saved value.
     */
    private void showState() {
        mTvState.setText(getString(R.string.format_setting_state, getString(R.string.title_setting_score),
                getString(SettingManager.getScoreEnable(this) ? R.string.title_on : R.string.title_off)));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHome();
            return true;
        }
        if (DBKeyboardView.isEnterKey(keyCode)) {
            // Saves the negation of the current value, then redraws.
            SettingManager.setScoreEnable(this, !SettingManager.getScoreEnable(this));
            showState();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes this activity, so the settings list below it returns.
     */
    private void backToHome() {
        finish();
    }
}
