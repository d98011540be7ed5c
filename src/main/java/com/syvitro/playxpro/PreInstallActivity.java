/*
 * Shows an install progress screen, then runs the bundled-app check on a background thread and
 * decides where the box goes next. onCreate fills the header with the app version. Three seconds
 * later, startPreinstall asks PreInstallManager to check and install, and each app name and result
 * message it reports is appended to the info text. A true result saves the flag that
 * SplashActivity reads and then restarts the box; a false result moves on to the main, help or
 * first-setup screen.
 */
package com.syvitro.playxpro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.playxpro.dataMng.PreInstallManager;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.DirectionUtils;
import com.syvitro.utils.StringUtils;

public class PreInstallActivity extends DBFragmentActivity implements IDBKeyboardListener {
    public static final String TAG = PreInstallActivity.class.getSimpleName();
    private TextView mTvHeader;
    private TextView mTvTitleInfo;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_info);
        setDbKeyboardListener(this);
        mTvHeader = findViewById(R.id.tv_header);
        mTvHeader.setTypeface(mTypefaceLight);
        mTvHeader.setText(String.format(getString(R.string.format_title_update_data), ApplicationUtils.getVersionName(this)));
        mTvTitleInfo = findViewById(R.id.tv_info);
        mTvTitleInfo.setTypeface(mTypefaceLight);
        appendText(getString(R.string.info_start_install));
        // The delay keeps the start message readable before work begins; if the activity is
        // destroyed first, onDestroy removes this post and the check never starts.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPreinstall();
            }
        }, 3000);
    }

    private void startPreinstall() {
        DBExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(new Runnable() {
                    // Kept as a field of the runnable so the UI-thread runnable below can read the
                    // result after the blocking call returns.
                    public boolean isResult;

                    @Override
                    public void run() {
                        // Blocks this background thread until the check ends; listener texts reach
                        // the screen only through appendText's UI-thread posts.
                        isResult = PreInstallManager.getInstance().startCheckPreInstall(PreInstallActivity.this, new PreInstallManager.IPreInstallListener() {
                            @Override
                            public void startInstall(String appName) {
                                appendText(appName);
                            }

                            @Override
                            public void finishInstall(String error, boolean isSuccess) {
                                appendText(error);
                            }
                        });
                        // appendText and restartBox post to the UI queue from this one thread in
                        // order, so the restart message is queued before the restart. The flag is
                        // saved first, so the next start of SplashActivity skips this screen.
                        if (isResult) {
                            appendText(getString(R.string.info_restart_box));
                            SettingManager.setCheckUpdateV1091(PreInstallActivity.this, true);
                            runOnUiThread(PreInstallActivity.this::restartBox);
                        }
                        // Queued in both cases but acts only on a false result; on true, the
                        // restart is the only next step.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isResult) {
                                    startGoToMainActivity();
                                }
                            }
                        });
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Callable from any thread, because the update runs on the UI thread. Text the helper counts
     * as empty is skipped, and each entry adds a newline before it: "A" then "B" give "...\nA\nB".
     */
    private void appendText(String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmptyString(data)) {
                    mTvTitleInfo.setText(mTvTitleInfo.getText().toString() + "\n" + data);
                }
            }
        });
    }

    /**
     * An active box goes to KaraokeActivity once help has been shown and to HelpActivity
     * otherwise; an inactive box goes to NetworkManagerActivity marked as first setup.
     */
    private void startGoToMainActivity() {
        if (SettingManager.getBoxActive(this)) {
            if (SettingManager.hasShowHelp(this)) {
                DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, new Intent(PreInstallActivity.this, KaraokeActivity.class));
            } else {
                DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, new Intent(PreInstallActivity.this, HelpActivity.class));
            }
        } else {
            Intent intent = new Intent(this, NetworkManagerActivity.class);
            intent.putExtra(LanguageSettingActivity.EXTRA_START_FROM, LanguageSettingActivity.START_FROM_FIRST_SETUP);
            DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, intent);
        }
    }

    @Override
    public void onKeyDirection(int direction) {

    }

    @Override
    public void onKeyEnter() {

    }

    @Override
    public void onKeyDelete() {

    }

    @Override
    public void onKeyBack() {

    }

    /**
     * The key handlers above all do nothing, so remote keys are ignored while installing.
     */
    @Override
    public boolean onKeyOther(int keyCode) {
        return false;
    }
}
