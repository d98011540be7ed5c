/*
 * Shows whether the box is online and its IPv4 address. Both are filled once in onCreate and again
 * by onNetworkState each time the registered network receiver reports a change. Key presses arrive
 * through the keyboard listener callbacks. OK and BACK either move to the neighbouring setup step,
 * carrying mStartFrom forward, or simply finish when the screen was opened any other way.
 */
package com.syvitro.playxpro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.DirectionUtils;
import com.syvitro.utils.StringUtils;

/**
 * Network state and the box's own IP address, refreshed on every connectivity change. In the
 * first setup ("start_from" = 20) OK leads on to HelpActivity and BACK returns to the language.
 */
public class NetworkManagerActivity extends DBFragmentActivity implements IDBKeyboardListener,
        DBFragmentActivity.INetworkListener {
    public final static String TAG = NetworkManagerActivity.class.getSimpleName();
    private TextView tvNetworkState;
    private TextView tvIpAddress;
    private int mStartFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_manager);
        initHandleException();
        setDbKeyboardListener(this);
        // An absent extra gives 0, so OK and BACK finish unless that equals the first-setup value.
        mStartFrom = getIntent().getIntExtra(LanguageSettingActivity.EXTRA_START_FROM, 0);
        tvNetworkState = findViewById(R.id.tv_network_state);
        tvIpAddress = findViewById(R.id.tv_ip_address);
        // Fills both lines before the receiver is registered, so the screen is not blank until the
        // first connectivity change.
        onNetworkState(ApplicationUtils.isOnline(this));
        registerNetworkBroadcastReceiver(this);
    }

    @Override
    public void onNetworkState(boolean isOnline) {
        tvNetworkState.setText(getString(R.string.format_network_state,
                getString(isOnline ? R.string.title_network_connected : R.string.title_network_not_connected)));
        // The address is read again on every call rather than cached, so it follows the change
        // that triggered the callback; an empty result shows "-".
        String ip = ApplicationUtils.getIPv4Address();
        tvIpAddress.setText(getString(R.string.format_ip_address, StringUtils.isEmptyString(ip) ? "-" : ip));
    }

    private void goToStep(Class<?> activity, int enterAnim, int exitAnim) {
        Intent intent = new Intent(this, activity);
        // Forwarding the same start_from keeps the next screen in the same mode, so the setup
        // chain continues.
        intent.putExtra(LanguageSettingActivity.EXTRA_START_FROM, mStartFrom);
        DirectionUtils.changeActivity(this, enterAnim, exitAnim, true, intent);
    }

    @Override
    public void onKeyEnter() {
        if (mStartFrom == LanguageSettingActivity.START_FROM_FIRST_SETUP) {
            goToStep(HelpActivity.class, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else {
            finish();
        }
    }

    @Override
    public void onKeyBack() {
        if (mStartFrom == LanguageSettingActivity.START_FROM_FIRST_SETUP) {
            // In setup, BACK opens the language screen with mirrored slide animations instead of
            // finishing back to whatever lies below.
            goToStep(LanguageSettingActivity.class, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        } else {
            finish();
        }
    }

    /**
     * Direction, delete and other keys do nothing here; onKeyOther returns false for every key
     * code.
     */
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
