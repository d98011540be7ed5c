/*
 * Edits the box name, and in hotspot mode also the hotspot password, as two TextViews filled
 * directly from key events. onKeyDown keeps the last KeyEvent so that onKeyOther can append its
 * character to whichever field setFocusedField marked. DELETE trims one character, and UP or DOWN
 * move between the fields only while the password field is shown. OK runs save, which leaves
 * without storing when nothing changed and checks the values otherwise. It then stores them on a
 * background thread, with the hotspot renewed first when it is on, and returns to the previous
 * screen on the UI thread.
 */
package com.syvitro.playxpro;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.playxpro.dataMng.HotspotManager;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.theme.abtractclass.fragment.IDBFragmentConstants;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.utils.StringUtils;

/**
 * Edits the box name, typed with the remote's or a keyboard's keys. Extra "t": 103 (hotspot
 * screen) also edits the hotspot password, the code SettingFromTabManager gives a new hotspot
 * password; 131 (NAS screen) edits the name only. The hotspot is named after the box, so an
 * enabled hotspot is renewed before the new values are stored, as the tablet's commands 1 and 7 do.
 */
public class EditDeviceNameActivity extends DBFragmentActivity implements IDBKeyboardListener {
    public final static String TAG = EditDeviceNameActivity.class.getSimpleName();
    public static final int TYPE_HOTSPOT = 103;
    public static final int TYPE_NAS = 131;
    /**
     * Also formatted into the "too short" message by checkBoxName.
     */
    private static final int MIN_LENGTH_NAME = 5;
    /**
     * Checked only when the password field is shown.
     */
    private static final int MIN_LENGTH_PASS = 8;

    private TextView tvName, tvPass;
    /**
     * The field that typing and DELETE change. It is always tvName or tvPass, and onCreate sets it
     * before any key can arrive.
     */
    private TextView tvFocused;
    /**
     * Null until the first key press, so onKeyOther treats a missing event as "no character".
     */
    private KeyEvent mLastKeyEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_device_name);
        initHandleException();
        setDbKeyboardListener(this);
        TextView tvEnter = findViewById(R.id.tv_enter);
        tvEnter.setTypeface(mTypefaceLight);
        tvEnter.setText(R.string.title_save);
        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setTypeface(mTypefaceLight);

        tvName = findViewById(R.id.tv_device_name);
        tvName.setText(SettingManager.getBoxName(this));
        tvPass = findViewById(R.id.tv_hotspot_pass);
        // A missing extra reads as 0, so the password stays hidden for TYPE_NAS and for any value
        // other than TYPE_HOTSPOT.
        if (getIntent().getIntExtra("t", 0) == TYPE_HOTSPOT) {
            tvPass.setText(SettingManager.getPassHotspot(this));
            tvPass.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_title_pass).setVisibility(View.VISIBLE);
        }
        // The name field starts focused, so tvFocused is never null when a key arrives.
        setFocusedField(tvName);
    }

    /**
     * The box-name rules of the tablet's command 1: no spaces, no special characters, at least 5
     * characters. Returns the message to show, or null when the name is valid.
     */
    public static String checkBoxName(Context context, String name) {
        // The checks run in this order and only the first failure is reported. For example, "ab c"
        // gets the space message even though it is also too short. name must be non-null; save
        // passes the field's text.
        if (StringUtils.isContainsSpaceCharacter(name)) {
            return context.getString(R.string.info_device_name_space);
        }
        if (StringUtils.isContainsSpecialCharacter(name)) {
            return context.getString(R.string.info_device_name_special);
        }
        if (name.length() < MIN_LENGTH_NAME) {
            // For example, "box1" has 4 characters, and 4 < 5 gives the "too short" message with
            // "5" filled in.
            return String.format(context.getString(R.string.format_device_name_too_short), String.valueOf(MIN_LENGTH_NAME));
        }
        return null;
    }

    private void setFocusedField(TextView field) {
        tvFocused = field;
        // Both fields are repainted on every call, so only one of them ever shows the focused
        // colour.
        tvName.setBackgroundResource(field == tvName ? R.color.card_focused : R.color.card_home);
        tvPass.setBackgroundResource(field == tvPass ? R.color.card_focused : R.color.card_home);
    }

    private void save() {
        final String name = tvName.getText().toString();
        // Visibility doubles as the hotspot-mode flag set in onCreate.
        final boolean isEditPass = tvPass.getVisibility() == View.VISIBLE;
        // When the password is not being edited, the stored one is reused. The unchanged check and
        // setPassHotspot then leave it as it was.
        final String pass = isEditPass ? tvPass.getText().toString() : SettingManager.getPassHotspot(this);
        // unchanged values: nothing to store, as for the tablet's commands
        if (name.equals(SettingManager.getBoxName(this)) && pass.equals(SettingManager.getPassHotspot(this))) {
            backToPrevious();
            return;
        }
        // Validation comes after the unchanged check, so OK on an untouched name leaves without
        // checking it, even if the stored name breaks these rules.
        String error = checkBoxName(this, name);
        if (error != null) {
            showToast(error);
            return;
        }
        // For example, a 7-character password is rejected; 8 is accepted.
        if (isEditPass && pass.length() < MIN_LENGTH_PASS) {
            showToast(R.string.info_password_too_short);
            return;
        }
        // Read once on the UI thread. The dialog is shown only for a renewal, the slow path.
        final boolean isRenewHotspot = SettingManager.getEnableHotSpot(this);
        if (isRenewHotspot) {
            showIndicatorProgressDialog();
        }
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                if (isRenewHotspot) {
                    // The new values are passed in directly because the settings still hold the
                    // old ones at this point.
                    HotspotManager.getInstance().tryToRenewHotspot(EditDeviceNameActivity.this, pass, name);
                }
                SettingManager.setBoxName(EditDeviceNameActivity.this, name);
                SettingManager.setPassHotspot(EditDeviceNameActivity.this, pass);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Also reached when no dialog was shown, that is, when the hotspot is off.
                        dismissProgressDialog();
                        showToast(R.string.info_setting_saved);
                        backToPrevious();
                    }
                });
            }
        });
    }

    private void backToPrevious() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // kept so onKeyOther can read the typed character with its shift state
        mLastKeyEvent = event;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyOther(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            onKeyDelete();
            return true;
        }
        // getUnicodeChar gives 0 for keys that carry no character. Those keys and control
        // characters return false so that other handling can take them.
        int c = mLastKeyEvent != null ? mLastKeyEvent.getUnicodeChar() : 0;
        if (c <= 0 || Character.isISOControl(c)) {
            return false;
        }
        tvFocused.append(String.valueOf((char) c));
        return true;
    }

    @Override
    public void onKeyDelete() {
        CharSequence text = tvFocused.getText();
        // An empty field is left as it is.
        if (text.length() > 0) {
            tvFocused.setText(text.subSequence(0, text.length() - 1));
        }
    }

    @Override
    public void onKeyDirection(int direction) {
        // Without the password field there is only one field, so arrows do nothing.
        if (tvPass.getVisibility() != View.VISIBLE) {
            return;
        }
        // LEFT and RIGHT are ignored.
        if (direction == IDBFragmentConstants.KEY_DIRECTION_DOWN) {
            setFocusedField(tvPass);
        } else if (direction == IDBFragmentConstants.KEY_DIRECTION_UP) {
            setFocusedField(tvName);
        }
    }

    @Override
    public void onKeyEnter() {
        save();
    }

    @Override
    public void onKeyBack() {
        backToPrevious();
    }
}
