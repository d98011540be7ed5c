package com.syvitro.playxpro;

import android.content.Intent;
import android.os.Bundle;

import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.utils.DirectionUtils;

/**
 * Help text. OK continues to KaraokeActivity when the box is active; an inactive box (first setup)
 * goes back to the splash, which asks the licence server again. In the first setup
 * ("start_from" = 20) BACK returns to the network screen.
 */
public class HelpActivity extends DBFragmentActivity implements IDBKeyboardListener {
    public final static String TAG = HelpActivity.class.getSimpleName();
    private int mStartFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initHandleException();
        setDbKeyboardListener(this);
        mStartFrom = getIntent().getIntExtra(LanguageSettingActivity.EXTRA_START_FROM, 0);
    }

    @Override
    public void onKeyEnter() {
        Class<?> next = SettingManager.getBoxActive(this) ? KaraokeActivity.class : SplashActivity.class;
        DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, new Intent(this, next));
    }

    @Override
    public void onKeyBack() {
        if (mStartFrom == LanguageSettingActivity.START_FROM_FIRST_SETUP) {
            Intent intent = new Intent(this, NetworkManagerActivity.class);
            intent.putExtra(LanguageSettingActivity.EXTRA_START_FROM, mStartFrom);
            DirectionUtils.changeActivity(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true, intent);
        } else {
            onKeyEnter();
        }
    }

    @Override
    public void onKeyDirection(int direction) {
    }

    @Override
    public void onKeyDelete() {
    }

    @Override
    public boolean onKeyOther(int keyCode) {
        return false;
    }
}
