package com.syvitro.playxpro;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Auto-next settings screen. Back finishes it and returns to whatever activity lies below.
 */
public class SettingAutoNextActivity extends DBFragmentActivity {
    public final static String TAG = SettingAutoNextActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_auto_next);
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
