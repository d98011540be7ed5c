/*
 * Lists the four settings screens as text rows built at runtime, keeps one row highlighted and
 * opens that row's screen on OK. mSettings fixes the rows and their order. mFocusSetting indexes
 * both mSettings and the row views, and showFocusedSetting repaints every row after each move. A
 * stored PIN is shown at creation, and onStart runs the inherited PIN check each time the screen
 * comes back into view.
 */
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
import com.syvitro.theme.view.DBKeyboardView;
import com.syvitro.utils.DirectionUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Settings screen: the list of settings screens, UP/DOWN to choose, OK to open. Back always opens KaraokeActivity instead of returning to the previous
 * activity.
 */
public class SettingActivity extends DBFragmentActivity {
    public final static String TAG = SettingActivity.class.getSimpleName();
    private TextView txtPinCode;
    private LinearLayout llPinCode;
    private LinearLayout mLayoutSettings;
    /**
     * Index of the highlighted row; it starts at 0 and always stays within 0..mSettings.size()-1.
     */
    private int mFocusSetting;
    /**
     * Fixed-size list, and index i matches the i-th row view added in onCreate, which the focus
     * logic relies on.
     */
    private final List<SystemSettingObject> mSettings = Arrays.asList(
            new SystemSettingObject(R.string.title_setting_auto_next, SettingAutoNextActivity.class),
            new SystemSettingObject(R.string.title_setting_score, SettingScoreActivity.class),
            new SystemSettingObject(R.string.title_setting_hotspot, SettingOnOffHotspotActivity.class),
            new SystemSettingObject(R.string.title_setting_nas, SettingOnOffNASActivity.class));
    // Opens the chosen screen above this one; its BACK returns here.
    private final ISettingCallback mSettingCallback = new ISettingCallback() {
        @Override
        public void onClick(SystemSettingObject systemSettingObject) {
            DirectionUtils.changeActivity(SettingActivity.this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false,
                    new Intent(SettingActivity.this, systemSettingObject.getScreen()));
        }
    };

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
        // The PIN row is made visible only for a non-empty stored PIN; otherwise it keeps the
        // layout's own visibility.
        if (!TextUtils.isEmpty(SettingManager.getPinCode(this))) {
            txtPinCode.setText(SettingManager.getPinCode(this));
            llPinCode.setVisibility(View.VISIBLE);
        }
        mLayoutSettings = findViewById(R.id.layout_settings);
        // One row per entry, in list order; the text size is in sp and the padding in pixels.
        for (SystemSettingObject setting : mSettings) {
            TextView row = new TextView(this);
            row.setText(setting.getTitleResId());
            row.setTypeface(mTypefaceLight);
            row.setTextColor(getResources().getColor(R.color.text_primary, null));
            row.setTextSize(24);
            row.setPadding(24, 12, 24, 12);
            mLayoutSettings.addView(row);
        }
        // Paints the first row as focused before any key arrives.
        showFocusedSetting();
    }

    /**
     * Every row gets the unfocused colour except the one at mFocusSetting.
     */
    private void showFocusedSetting() {
        for (int i = 0; i < mLayoutSettings.getChildCount(); i++) {
            mLayoutSettings.getChildAt(i).setBackgroundResource(i == mFocusSetting ? R.color.card_focused : R.color.card_home);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkPinDataAndSetPinCode(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToHome();
            return true;
        }
        if (DBKeyboardView.isUpKey(keyCode) || DBKeyboardView.isDownKey(keyCode)) {
            int step = DBKeyboardView.isUpKey(keyCode) ? -1 : 1;
            // Clamped, not wrapped: DOWN on the last row (index 3) gives min(3, 4) = 3, and UP on
            // the first row gives max(0, -1) = 0.
            mFocusSetting = Math.max(0, Math.min(mSettings.size() - 1, mFocusSetting + step));
            showFocusedSetting();
            return true;
        }
        if (DBKeyboardView.isEnterKey(keyCode)) {
            // Opens the screen of the highlighted entry through the callback.
            mSettingCallback.onClick(mSettings.get(mFocusSetting));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToHome() {
        Intent intent = new Intent(SettingActivity.this, KaraokeActivity.class);
        DirectionUtils.changeActivity(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true, intent);
    }

    /**
     * Exposes the PIN TextView to code outside this class.
     */
    public TextView getTvPinCode() {
        return txtPinCode;
    }
}
