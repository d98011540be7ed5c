/*
 * Lists the languages in LANGUAGE_CODES under their own names, marks the saved one, and lets the
 * remote's up, down and enter keys pick one. Keys come through the IDBKeyboardListener callbacks,
 * not through list focus, and mIndex is the cursor they share with showSelection. On enter the
 * code is saved and applied, and the screen then moves to the network screen during first setup or
 * closes otherwise.
 */
package com.syvitro.playxpro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.utils.DirectionUtils;

import java.util.Locale;

/**
 * Language choice among LANGUAGE_CODES. With "start_from" = 20 (first setup, from the splash) the
 * chosen language leads on to NetworkManagerActivity.
 */
public class LanguageSettingActivity extends DBFragmentActivity implements IDBKeyboardListener {
    public final static String TAG = LanguageSettingActivity.class.getSimpleName();
    public static final String EXTRA_START_FROM = "start_from";
    public static final int START_FROM_FIRST_SETUP = 20;
    private ListView lvLanguages;
    private int mStartFrom;
    /**
     * Stays 0 when the saved code matches no entry, so the first language is preselected; if two
     * entries match, the last one wins.
     */
    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        initHandleException();
        setDbKeyboardListener(this);
        // A missing extra gives 0, which counts as not being first setup.
        mStartFrom = getIntent().getIntExtra(EXTRA_START_FROM, 0);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_karaoke_list);
        String current = SettingManager.getLanguageCode(this);
        for (int i = 0; i < LANGUAGE_CODES.length; i++) {
            adapter.add(getLanguageName(LANGUAGE_CODES[i]));
            if (LANGUAGE_CODES[i].equalsIgnoreCase(current)) {
                mIndex = i;
            }
        }
        lvLanguages = findViewById(R.id.lv_languages);
        lvLanguages.setAdapter(adapter);
        // a focused list would take the remote keys before IDBKeyboardListener
        lvLanguages.setFocusable(false);
        showSelection();
    }

    // The language's own name, e.g. "vi" gives "Tiếng Việt".
    private static String getLanguageName(String code) {
        String[] parts = code.split("_");
        // "pt_BR" splits into language "pt" and country "BR"; a code without an underscore becomes
        // a language-only Locale.
        Locale locale = parts.length >= 2 ? new Locale(parts[0], parts[1]) : new Locale(code);
        String name = locale.getDisplayName(locale);
        // An empty display name falls back to the raw code; otherwise the first letter is
        // capitalised, since some languages write their own name in lower case, such as
        // "français".
        return name.isEmpty() ? code : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private void showSelection() {
        lvLanguages.setItemChecked(mIndex, true);
        // setSelection scrolls the row into view, and setItemChecked marks it.
        lvLanguages.setSelection(mIndex);
    }

    @Override
    public void onKeyDirection(int direction) {
        // The bounds stop the cursor at both ends: pressing up at 0 leaves it at 0.
        if (direction == KEY_DIRECTION_UP && mIndex > 0) {
            mIndex--;
        } else if (direction == KEY_DIRECTION_DOWN && mIndex < LANGUAGE_CODES.length - 1) {
            mIndex++;
        }
        showSelection();
    }

    @Override
    public void onKeyEnter() {
        String code = LANGUAGE_CODES[mIndex];
        SettingManager.setLanguageCode(this, code);
        changeLanguage(code);
        if (mStartFrom == START_FROM_FIRST_SETUP) {
            Intent intent = new Intent(this, NetworkManagerActivity.class);
            // Passes the flag on so the next screen also knows it is part of first setup.
            intent.putExtra(EXTRA_START_FROM, START_FROM_FIRST_SETUP);
            DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, intent);
        } else {
            finish();
        }
    }

    @Override
    public void onKeyDelete() {
    }

    // The first setup starts here, so BACK only leaves a language screen opened from elsewhere.
    @Override
    public void onKeyBack() {
        if (mStartFrom != START_FROM_FIRST_SETUP) {
            finish();
        }
    }

    @Override
    public boolean onKeyOther(int keyCode) {
        // Returning false reports every other key as not handled.
        return false;
    }
}
