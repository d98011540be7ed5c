package com.syvitro.playxpro;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Score settings screen. Back finishes it and returns to the activity below.
 */
public class SettingScoreActivity extends DBFragmentActivity {
    public final static String TAG = SettingScoreActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_score);
        TextView tvEnter = findViewById(R.id.tv_enter);
        tvEnter.setTypeface(mTypefaceLight);
        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setTypeface(mTypefaceLight);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and finishes the screen. Other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToHome() {
        finish();
    }
}
