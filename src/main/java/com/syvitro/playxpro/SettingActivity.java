package com.syvitro.playxpro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitro.playxpro.object.SystemSettingObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.utils.DirectionUtils;

/**
 * Settings screen. Back always opens KaraokeActivity instead of returning to the previous
 * activity.
 */
public class SettingActivity extends DBFragmentActivity {
    public final static String TAG = SettingActivity.class.getSimpleName();
    private TextView txtPinCode;
    private LinearLayout llPinCode;

    /**
     * Receives the SystemSettingObject chosen by the user.
     */
    public interface ISettingCallback {
        void onClick(SystemSettingObject systemSettingObject);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initHandleException();
        TextView tvEnter = findViewById(R.id.tv_enter);
        tvEnter.setTypeface(mTypefaceLight);
        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setTypeface(mTypefaceLight);
        llPinCode = findViewById(R.id.layout_pin);
        txtPinCode = findViewById(R.id.txt_pin_code);
        txtPinCode.setTypeface(mTypefaceLight);
        // The PIN row is only made visible here, when a non-empty PIN is stored. Nothing in this
        // class hides it again.
        if (!TextUtils.isEmpty(SettingManager.getPinCode(this))) {
            txtPinCode.setText(SettingManager.getPinCode(this));
            llPinCode.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the PIN check repeats each time the screen comes back to the
        // foreground.
        checkPinDataAndSetPinCode(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed. Other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToHome() {
        Intent intent = new Intent(SettingActivity.this, KaraokeActivity.class);
        DirectionUtils.changeActivity(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true, intent);
    }

    /**
     * Returns null until onCreate has looked up the view.
     */
    public TextView getTvPinCode() {
        return txtPinCode;
    }
}
