package com.syvitro.playxpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.syvitro.utils.DirectionUtils;

/**
 * NAS settings screen. Unlike the hotspot screen, it does no background work when created.
 */
public class SettingOnOffNASActivity extends DBFragmentActivity {
    public final static String TAG = SettingOnOffNASActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_nas);
        TextView tvEnter = findViewById(R.id.tv_enter);
        tvEnter.setTypeface(mTypefaceLight);
        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setTypeface(mTypefaceLight);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToHome() {
        finish();
    }

    /**
     * Same target as the hotspot screen, but "t" is 131 here instead of 103.
     */
    public void goToData() {
        Intent intent = new Intent(this, EditDeviceNameActivity.class);
        intent.putExtra("t", 131);
        DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
    }
}
