/*
 * Shows the stored hotspot switch and applies it through HotspotManager on a background thread.
 * Creating the screen applies the stored value unchanged, while OK first flips the stored value
 * and then applies it the same way. A progress dialog covers each apply, and its result decides
 * whether a not-switched line follows the state. MENU opens EditDeviceNameActivity in hotspot
 * mode.
 */
package com.syvitro.playxpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.playxpro.dataMng.HotspotManager;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.theme.view.DBKeyboardView;
import com.syvitro.utils.DirectionUtils;

/**
 * Applies the stored hotspot setting each time the screen is created. OK switches the setting and
 * applies it; MENU opens the hotspot's name and password.
 */
public class SettingOnOffHotspotActivity extends DBFragmentActivity {
    public final static String TAG = SettingOnOffHotspotActivity.class.getSimpleName();
    private TextView mTvState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_hotspot);
        TextView tvEnter = findViewById(R.id.tv_enter);
        tvEnter.setTypeface(mTypefaceLight);
        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setTypeface(mTypefaceLight);
        tvEnter.setText(R.string.title_switch_hotspot);
        mTvState = findViewById(R.id.tv_setting_state);
        startOnOffHotspot();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHome();
            return true;
        }
        if (DBKeyboardView.isEnterKey(keyCode)) {
            // The new value is saved before it is applied, so it stays saved even when
            // setUpHotspot reports failure; showState then shows it with the extra line.
            SettingManager.setEnableHotSpot(this, !SettingManager.getEnableHotSpot(this));
            startOnOffHotspot();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            goToData();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToHome() {
        finish();
    }

    /**
     * The stored value is read on the background thread when the task runs. The dialog is
     * dismissed and the state drawn together on the UI thread once setUpHotspot returns.
     */
    public void startOnOffHotspot() {
        showIndicatorProgressDialog();
        DBExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        final boolean isDone = HotspotManager.getInstance().setUpHotspot(SettingOnOffHotspotActivity.this, SettingManager.getEnableHotSpot(SettingOnOffHotspotActivity.this));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showState(isDone);
                            }
                        });
                    }
                });
    }

    // The stored setting, and whether the system could apply it (HotspotManager)
    private void showState(boolean isDone) {
        String state = getString(R.string.format_setting_state, getString(R.string.title_setting_hotspot),
                getString(SettingManager.getEnableHotSpot(this) ? R.string.title_on : R.string.title_off));
        mTvState.setText(isDone ? state : state + "\n" + getString(R.string.info_hotspot_not_switched));
    }

    public void goToData() {
        Intent intent = new Intent(this, EditDeviceNameActivity.class);
        // The "t" extra picks what the editor edits; the NAS screen uses the same key with
        // TYPE_NAS.
        intent.putExtra("t", EditDeviceNameActivity.TYPE_HOTSPOT);
        DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
    }
}
