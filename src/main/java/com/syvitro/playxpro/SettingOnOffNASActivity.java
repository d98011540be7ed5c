/*
 * Shows whether NAS is enabled and, when it is, its address below the state. The text is built
 * once in onCreate, so values changed in the editor appear only when this screen is created again.
 * OK opens EditDeviceNameActivity in NAS mode above this screen, and back finishes it.
 */
package com.syvitro.playxpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.theme.view.DBKeyboardView;
import com.syvitro.utils.DirectionUtils;

/**
 * NAS settings screen: whether the box uses a NAS and its address; OK opens the box name editor.
 * Unlike the hotspot screen, it does no background work when created.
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
        tvEnter.setText(R.string.title_nas_data);
        TextView tvState = findViewById(R.id.tv_setting_state);
        boolean isNas = SettingManager.getEnableNas(this);
        String state = getString(R.string.format_setting_state, getString(R.string.title_setting_nas),
                getString(isNas ? R.string.title_on : R.string.title_off));
        // The address line is added only when NAS is on; with NAS off, only the state line is
        // shown.
        tvState.setText(isNas ? state + "\n" + getString(R.string.format_nas_address, SettingManager.getIPNas(this)) : state);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHome();
            return true;
        }
        if (DBKeyboardView.isEnterKey(keyCode)) {
            goToData();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes only this activity, returning to the screen that opened it.
     */
    private void backToHome() {
        finish();
    }

    public void goToData() {
        Intent intent = new Intent(this, EditDeviceNameActivity.class);
        // Same editor and "t" key as the hotspot screen, with the NAS type.
        intent.putExtra("t", EditDeviceNameActivity.TYPE_NAS);
        DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
    }
}
