/*
 * Runs the box's startup sequence and sends it to its first screen. onCreate does quick resets at
 * once: it starts the analytics session, clears the webview and files folders in the background,
 * resets the mount flag, main directory and PIN, replaces a "BAI" language code, requests a token,
 * and syncs the clock by NTP if the year looks reset. Five seconds later it starts the sync and
 * manager services. An inactive box first waits for Ethernet for up to about 200 one-second polls,
 * while an active box goes straight to startLoadData. That method does shell and activation work,
 * loads two keyboard layouts, then initialises the sound library and routes the box on.
 */
package com.syvitro.playxpro;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.ota.helpers.RebootHelper;
import com.syvitro.playxpro.anylistic.HanetAnylisticManager;
import com.syvitro.playxpro.dataMng.JsonParsingUtils;
import com.syvitro.playxpro.dataMng.WifiDataManager;
import com.syvitro.playxpro.object.KeyboardObject;
import com.syvitro.playxpro.object.ResultObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.playxpro.webservice.HanetNetUtils;
import com.syvitro.playxpro.widget.SNTPClient;
import com.syvitro.shell.ShellUtils;
import com.syvitro.task.IDBCallback;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.DirectionUtils;
import com.syvitro.utils.IOUtils;
import com.syvitro.utils.StringUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SplashActivity extends DBFragmentActivity implements IDBKeyboardListener {
    public final static String TAG = SplashActivity.class.getSimpleName();
    /**
     * Holds the delayed start and each Ethernet poll; the removeCallbacksAndMessages calls below
     * and in onDestroy clear all of them.
     */
    private Handler mHandler = new Handler();
    /**
     * Number of Ethernet polls made so far, reset to 0 when polling starts.
     */
    private int currentTimeout;
    private WifiManager mWifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBLog.setDebug(false);
        setContentView(R.layout.activity_splash);

        analyseStorage(this);
        SettingManager.setPayMallMode("");

        syncTimeFromNTP();

        HanetAnylisticManager.getInstance().startSession(getApplicationContext());
        setDbKeyboardListener(this);
        TextView tvVersion = findViewById(R.id.tv_version);
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                // The parent of the files directory is the app's data directory. app_webview is
                // cleared only when it exists; the files folder is cleared every time.
                File folder = getApplicationContext().getFilesDir().getParentFile();
                String webviewFolder = folder.getAbsolutePath() + File.separator + "app_webview";
                File file = new File(webviewFolder);
                if (file.exists()) {
                    ShellUtils.clearAppData(webviewFolder);
                }
                ShellUtils.clearAppData(folder.getAbsolutePath() + File.separator + "files");
            }
        });
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        SettingManager.setMountAll(this, false);
        // Any exception, such as a null code failing at contains, is printed, and startup goes on
        // with the code unchanged.
        try {
            String languageCode = SettingManager.getLanguageCode(this);
            if (languageCode.contains("BAI")) {
                SettingManager.setLanguageCode(this, LANGUAGE_CODES[2]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SettingManager.setMainDirectory(getApplicationContext(), "");
        SettingManager.setPinCode(getApplicationContext(), "");

        mTotalDataMng.getToken(getApplicationContext(), null);

        // If the activity is destroyed within these five seconds, onDestroy removes this post and
        // none of the services or loading start.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSyncService();
                startManagerService(".action.ACTION_START_CHECK_HDD");
                // Only an inactive box waits for Ethernet first; the activation check in
                // startLoadData needs the box to be online.
                if (!SettingManager.getBoxActive(SplashActivity.this)) {
                    startCheckingEthernetInFirstTime();
                } else {
                    startLoadData();
                }
            }

        }, 5 * 1000);
    }

    private void startLoadData() {
        DBExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(new Runnable() {
                    // Written on the background thread and read later in the UI-thread callback,
                    // which runs after it is set.
                    public boolean isNeedGoToPreInstall;

                    @Override
                    public void run() {
                        // A box that has not installed the bundled apps goes to PreInstallActivity.
                        isNeedGoToPreInstall = !SettingManager.getCheckUpdateV1091(SplashActivity.this);
                        // PreInstallActivity saves this flag after a successful install, so the
                        // pre-install screen is shown only until then.
                        ShellUtils.disableIpv6();
                        ShellUtils.deleteVoiceHanet();
                        RebootHelper.deleteROM(SplashActivity.this);
                        // Activation is checked by serial number only for an inactive box that is
                        // online. An OK result marks the box active, stores the serial as the
                        // device id and sets the help flag, so PreInstallActivity later routes to
                        // KaraokeActivity rather than HelpActivity. A null or failed result
                        // changes nothing.
                        if (!SettingManager.getBoxActive(SplashActivity.this) && ApplicationUtils.isOnline(SplashActivity.this)) {
                            ResultObject resultObject = HanetNetUtils.checkDeviceActive(ApplicationUtils.getSerialNumber());
                            if (resultObject != null && resultObject.isResultOk()) {
                                SettingManager.setShowHelp(SplashActivity.this, true);
                                SettingManager.setBoxActive(SplashActivity.this, true);
                                SettingManager.setDeviceId(SplashActivity.this, ApplicationUtils.getSerialNumber());
                            }
                        }
                        // Runs once: the flag is saved together with disabling the scanner, so
                        // later starts skip this step.
                        if (!SettingManager.hasDisableScanner(SplashActivity.this)) {
                            SettingManager.setDisableScanner(SplashActivity.this, true);
                            ShellUtils.disableMediaScanner();
                        }
                        // Each layout is kept only when its asset text is non-empty and parses to
                        // a non-null object; otherwise the manager keeps whatever it held before.
                        String jsonKeyboard = IOUtils.readStringFromAssets(SplashActivity.this, "keyboards/full_keyboard.dat");
                        if (!StringUtils.isEmptyString(jsonKeyboard)) {
                            KeyboardObject keyboardObject = JsonParsingUtils.parsingKeyboardObject(jsonKeyboard);
                            if (keyboardObject != null) {
                                mTotalDataMng.setKeyboardFullObject(keyboardObject);
                            }
                        }
                        String jsonKeyboardNumber = IOUtils.readStringFromAssets(SplashActivity.this, "keyboards/number_keyboard.dat");
                        if (!StringUtils.isEmptyString(jsonKeyboardNumber)) {
                            KeyboardObject keyboardObject = JsonParsingUtils.parsingKeyboardObject(jsonKeyboardNumber);
                            if (keyboardObject != null) {
                                mTotalDataMng.setKeyboardNumberObject(keyboardObject);
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Library setup starts from the UI thread. The success callback
                                // loads the libraries and navigates, while the failure callback
                                // only shows a long toast, so the app stays on the splash screen.
                                mTotalDataMng.initSoundTouchLibrary(SplashActivity.this, new IDBCallback() {
                                    @Override
                                    public void onAction() {
                                        mTotalDataMng.loadLibs(SplashActivity.this);
                                        if (isNeedGoToPreInstall) {
                                            goToPreinstall();
                                        } else {
                                            startGoToMainActivity();
                                        }
                                    }
                                }, new IDBCallback() {
                                    @Override
                                    public void onAction() {
                                        // The failure callback may run off the UI thread, so the
                                        // toast is posted to it.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showToastWithLongTime(R.string.info_init_error);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
    }

    private void goToPreinstall() {
        DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, new Intent(SplashActivity.this, PreInstallActivity.class));
    }

    private void startGoToMainActivity() {
        // An active box opens KaraokeActivity and logs an app-start event; an inactive one opens
        // LanguageSettingActivity marked as first setup.
        if (SettingManager.getBoxActive(this)) {
            DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, new Intent(SplashActivity.this, KaraokeActivity.class));
            HanetAnylisticManager.getInstance().logEventGroupStartStop(GROUP_HEARTBEAT, EVENT_APP_START);
        } else {
            Intent intent = new Intent(SplashActivity.this, LanguageSettingActivity.class);
            intent.putExtra(LanguageSettingActivity.EXTRA_START_FROM, LanguageSettingActivity.START_FROM_FIRST_SETUP);
            DirectionUtils.changeActivity(SplashActivity.this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed start and any pending Ethernet poll so that neither runs on a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void startCheckingEthernetInFirstTime() {
        Log.d(TAG, "===============>startCheckingEthernetInFirstTime box active=" + SettingManager.getBoxActive(SplashActivity.this));
        DBExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // Ethernet is turned on only when it is off. If it is still off after
                        // that, no poll starts and this path never calls startLoadData.
                        boolean isTurnedOn = WifiDataManager.isEthOn();
                        if (!isTurnedOn) {
                            isTurnedOn = WifiDataManager.turnEthOnOrOff(true);
                        }
                        Log.d(TAG, "===============>turnEthOnOrOff=" + isTurnedOn);
                        if (isTurnedOn) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    currentTimeout = 0;
                                    increasingTimeoutCheck();
                                }
                            });
                        }
                    }
                });

    }

    private void increasingTimeoutCheck() {
        // The count is raised before the check, so calls 1 to 199 poll again and call 200 proceeds
        // even without Ethernet; with one-second gaps, that is about 200 seconds.
        currentTimeout++;
        Log.d(TAG, "===============>currentTimeout=" + currentTimeout);
        if (currentTimeout < 200) {
            checkingEthernet(false);
        } else {
            checkingEthernet(true);
        }
    }

    private void checkingEthernet(boolean isTimeOut) {
        // Either a connection or the timeout ends the wait, and pending posts are removed before
        // loading so no stray poll runs afterwards.
        if (ApplicationUtils.isEthernetOnline(SplashActivity.this)) {
            mHandler.removeCallbacksAndMessages(null);
            startLoadData();
        } else {
            if (isTimeOut) {
                mHandler.removeCallbacksAndMessages(null);
                startLoadData();
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        increasingTimeoutCheck();
                    }
                }, 1000);
            }
        }
    }

    /**
     * If the system clock is reset (year < 2025), sync from NTP to set the correct time.
     */
    private void syncTimeFromNTP() {
        Calendar cal = Calendar.getInstance();
        // A year below this threshold is taken as a reset clock; otherwise no network request is
        // made.
        boolean isBadClock = cal.get(Calendar.YEAR) < 2025;
        if (!isBadClock) {
            return;
        }
        DBLog.e(TAG, "syncTimeFromNTP: clock reset detected (date=" + cal.getTime() + "), syncing NTP...");
        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String lastNtpServer = SettingManager.getNtpServer();
                    // Queries the last stored NTP server; the callback logs and returns on an
                    // error or a null date, leaving the clock as it is.
                    SNTPClient.getDate(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"), lastNtpServer, new SNTPClient.Listener() {
                        @Override
                        public void onTimeResponse(String serverName, Date date, Exception ex) {
                            if (ex != null) {
                                DBLog.e(TAG, "syncTimeFromNTP: NTP error " + ex.getMessage());
                                return;
                            }
                            if (date == null) {
                                DBLog.e(TAG, "syncTimeFromNTP: NTP returned null date");
                                return;
                            }
                            DBLog.e(TAG, "syncTimeFromNTP: NTP time = " + date);
                            DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Setting the clock runs as a second lightweight task, and
                                        // any failure of setTime, such as a missing permission, is
                                        // caught and logged.
                                        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                        if (am != null) {
                                            am.setTime(date.getTime());
                                            DBLog.e(TAG, "syncTimeFromNTP: system clock updated to " + date);
                                        }
                                    } catch (Exception e) {
                                        DBLog.e(TAG, "syncTimeFromNTP: setTime failed " + e.getMessage());
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    DBLog.e(TAG, "syncTimeFromNTP: exception " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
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
     * All the remote-key handlers here do nothing, so keys are ignored while the splash is shown.
     */
    @Override
    public boolean onKeyOther(int keyCode) {
        return false;
    }

}
