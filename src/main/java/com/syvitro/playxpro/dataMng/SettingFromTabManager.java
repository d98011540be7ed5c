/*
 * Receives setting commands from a connected tablet through ClientConnectManager and answers over
 * the same connection. processSettingFromTab splits the incoming text into a numeric command and
 * an optional payload. processDetailSetting then routes it to handlers that update SettingManager,
 * renew the hotspot, report storage, warranty or app info, delete stored data files, or open the
 * delete and import screens. Replies are sent under COMMAND_SETTING as "command|payload", often
 * with the payload Base64-encoded, and warnings go out as command 60. The volatile isLoading flag
 * is raised before slow work and lowered when it finishes; while it is set, the two-argument
 * dispatcher drops commands.
 */
package com.syvitro.playxpro.dataMng;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.playxpro.DBFragmentActivity;
import com.syvitro.playxpro.DeleteActivity;
import com.syvitro.playxpro.ImportMusicActivity;
import com.syvitro.playxpro.KaraokeActivity;
import com.syvitro.playxpro.R;
import com.syvitro.playxpro.SplashActivity;
import com.syvitro.playxpro.constants.ICommandConstants;
import com.syvitro.playxpro.constants.IHanetConstants;
import com.syvitro.playxpro.hanetnas.HanetNasManager;
import com.syvitro.playxpro.object.DeleteObject;
import com.syvitro.playxpro.object.WarrantyObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.playxpro.webservice.HanetNetUtils;
import com.syvitro.task.IDBCallback;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.Base64Utils;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.DateTimeUtils;
import com.syvitro.utils.DirectionUtils;
import com.syvitro.utils.StorageUtils;
import com.syvitro.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements both constant interfaces so that COMMAND_SETTING and related constants can be used
 * unqualified in every handler.
 */
public class SettingFromTabManager implements ICommandConstants, IHanetConstants {

    public static final String TAG = "SettingFromTabManager";
    /**
     * Handlers for box name, hotspot password, delete and import cast this to KaraokeActivity or
     * DBFragmentActivity, so those paths need it to be such an activity and not a plain Context.
     */
    private Context mContext;
    /**
     * Static and overwritten by every constructor call, so the static send helpers and all
     * instances share whichever manager was passed in most recently.
     */
    public static ClientConnectManager mConnectManager;
    /**
     * Written from background executor threads and read on the dispatching thread, hence volatile;
     * while it is true, processDetailSetting(int, String) ignores incoming commands.
     */
    private volatile boolean isLoading;

    public SettingFromTabManager(Context context, ClientConnectManager manager) {
        this.mContext = context;
        SettingFromTabManager.mConnectManager = manager;
    }

    /**
     * Silently drops the message when there is no manager or it is disconnected. Example: command
     * 3 with data "true" is sent as "3|true" under COMMAND_SETTING.
     */
    public static void sendDataToTab(int command, String data) {
        if (mConnectManager != null && mConnectManager.isConnect()) {
            data = String.valueOf(command) + "|" + data;
            DBLog.d(TAG, "=========>sendDataToTab=" + data);
            // 99: setting data sent back to the tab
            mConnectManager.sendCommand(COMMAND_SETTING, data);
        }
    }

    /**
     * Only the payload is encoded; the command prefix stays plain, so (5, msg) goes out as "5|"
     * followed by the Base64 of msg. If encoding throws, the trace is printed and nothing is sent.
     */
    public static void sendDataToTabWithBase64(int command, String data) {
        try {
            data = Base64Utils.encode(data);
            DBLog.d(TAG, "=========>sendDataToTabWithBase64=" + data + "==>command=" + command);
            sendDataToTab(command, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Warnings carry no "command|" prefix; the encoded text is the whole body of command 60, and
     * it is dropped when not connected.
     */
    private void sendWarningMsg(String msg) {
        try {
            msg = Base64Utils.encode(msg);
            if (mConnectManager != null && mConnectManager.isConnect()) {
                // 60: warning message shown on the tab
                mConnectManager.sendCommand(60, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the string resource in the current locale before sending, so the tab shows the
     * box's language.
     */
    private void sendWarningMsg(int resId) {
        sendWarningMsg(mContext.getString(resId));
    }

    /**
     * Reached only for the three-part "cmd|data|device" form; command 210 is the only one handled,
     * the device part is not used, and isLoading is not checked here.
     */
    private void processDetailSetting(int command, String data, String deviceId) {
        // 210: mall mode
        if (command == 210) {
            processMallMode(data);
        }
    }

    /**
     * Keys of the JSON snapshot built by sendTotalSetting; the tab reads settings back under these
     * names.
     */
    public static final String TAG_BOX_NAME = "box_name";
    public static final String TAG_SCORE_MODE = "score";
    public static final String TAG_UP_NEXT = "upnext";
    public static final String TAG_USE_NAS = "use_nas";
    public static final String TAG_USE_ASSISTANT = "use_assistant";
    public static final String TAG_ENABLE_L4 = "enable_l4";

    /**
     * Unknown command numbers fall through with no reply. Command 1 with a payload renames the box
     * here, whereas a bare "1" is handled earlier as a request for the full snapshot.
     */
    private void processDetailSetting(int command, String data) {
        DBLog.d(TAG, "=========>isLoading=" + isLoading);
        if (isLoading) {
            return;
        }
        if (command == 1) {
            DBLog.d(TAG, "=========>setting box name=" + data);
            processBoxName(data);
        } else if (command == 7) {
            DBLog.d(TAG, "=========>setting pass hot spot=" + data);
            processPassHotSpot(data);
        } else if (command == 26) {
            DBLog.d(TAG, "=========>setting score=" + data);
            // Boolean.parseBoolean never throws; it yields true only for "true" in any case, so
            // any other non-empty text stores false.
            if (!StringUtils.isEmptyString(data)) {
                try {
                    boolean enable = Boolean.parseBoolean(data);
                    SettingManager.setScoreEnable(mContext, enable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (command == 20) {
            // Unlike the other toggles there is no empty check and no echo, so null data (a bare
            // "20") stores false.
            SettingManager.setScoreModeYoutube(Boolean.parseBoolean(data));
        } else if (command == 3) {
            DBLog.d(TAG, "=========>setting auto next=" + data);
            if (!StringUtils.isEmptyString(data)) {
                try {
                    final boolean enable = Boolean.parseBoolean(data);
                    SettingManager.setAutoNextSong(mContext, enable);
                    // Echoes the stored value so the tab's switch reflects what the box actually
                    // saved.
                    sendDataToTab(3, String.valueOf(enable));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (command == 6) {
            // storage capacity info
            isLoading = true;
            // isLoading is raised before submitting so that commands arriving during the storage
            // scan are dropped; the task lowers it once the report has been built and sent.
            DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                @Override
                public void run() {
                    processInformationCapacity();
                    isLoading = false;
                }
            });
        } else if (command == 5) {
            // warranty info
           if(!ApplicationUtils.isOnline(mContext)){
               // The warranty lookup needs the network and an activated box, so both are checked
               // first and reported to the tab as warnings instead of starting the lookup.
               sendWarningMsg(R.string.info_lose_internet);
               return;
           }
            if(!SettingManager.getBoxActive(mContext)){
                sendWarningMsg(R.string.info_box_not_active);
                return;
            }
            // Same guard as the capacity request: the flag stays set until the blocking warranty
            // request on the background thread finishes.
            isLoading = true;
            DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                @Override
                public void run() {
                    processInformationWarranty();
                    isLoading = false;
                }
            });
        } else if (command == 4) {
            processInformationSetting();
        } else if (command == 8) {
            processSetNas(data);
        } else if (command == 9) {
            processInformationKTV(data);
        } else if (command == 10) {
            processDelete(data);
        } else if (command == 11) {
            if (!StringUtils.isEmptyString(data)) {
                try {
                    final boolean useAssistant = Boolean.parseBoolean(data);
                    SettingManager.setUseAssistantOffline(mContext, useAssistant);
                    sendDataToTab(11, String.valueOf(useAssistant));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (command == 12) {
            // import songs
            if (StringUtils.isEmptyString(SettingManager.getKtvId(mContext))) {
                // Import requires a KTV id, then NAS mode and a non-empty type, then an active
                // USB; if USB is inactive the message is a local toast, and outside NAS mode
                // nothing happens.
                sendWarningMsg(R.string.message_not_enter_ktv_id);
            } else if (((DBFragmentActivity) mContext).isNasMode() && !TextUtils.isEmpty(data)) {
                if (SettingManager.getActiveUsb(mContext)) {
                    processImportSong(data);
                } else {
                    showtoast(mContext.getString(R.string.import_song_data_not_found));
                }
            }

        } else if (command == 13) {
            // Besides saving the flag, HanetNasManager is told the new state before the value is
            // echoed back.
            boolean isEnableL4 = Boolean.parseBoolean(data);
            SettingManager.setEnableL4(mContext, isEnableL4);
            HanetNasManager.updateState(mContext, isEnableL4);
            sendDataToTab(13, String.valueOf(isEnableL4));
            DBLog.d("IsEnableL4", String.valueOf(isEnableL4));
        } else if (command == 17) {
            boolean isEnableSearchOnline = Boolean.parseBoolean(data);
            DBLog.d("search youtube", String.valueOf(isEnableSearchOnline));
            SettingManager.setEnableSearhOnline(mContext, isEnableSearchOnline);
            sendDataToTab(17, String.valueOf(isEnableSearchOnline));
        } else if (command == 18) {
            boolean isEnableSearchOnline = Boolean.parseBoolean(data);
            DBLog.d("search sound clound", String.valueOf(isEnableSearchOnline));
            SettingManager.setEnableSearhOnlineSoundClound(mContext, isEnableSearchOnline);
            sendDataToTab(18, String.valueOf(isEnableSearchOnline));
        } else if (command == 14) {
            // Command 14 is the data reset guarded by the KTV id; command 9 uses the same id check
            // for a different reply.
            checkInformationKTV(data);
        }
    }

    /**
     * Checks in order: empty or unchanged names are ignored, then spaces, special characters and
     * length each produce a warning. Example: "Box1" has 4 characters, so the too-short warning is
     * sent with the minimum "5".
     */
    private void processBoxName(final String newName) {
        try {
            if (!StringUtils.isEmptyString(newName)) {
                String currentName = SettingManager.getBoxName(mContext);
                if (currentName != null && currentName.equals(newName)) {
                    return;
                }

                if (StringUtils.isContainsSpaceCharacter(newName)) {
                    sendWarningMsg(R.string.info_device_name_space);
                    return;
                }
                if (StringUtils.isContainsSpecialCharacter(newName)) {
                    sendWarningMsg(R.string.info_device_name_special);
                    return;
                }

                if (newName.length() < 5) {
                    sendWarningMsg(String.format(mContext.getString(R.string.format_device_name_too_short), String.valueOf(5)));
                    return;
                }

                // The new name is saved only in the callback, after any hotspot renewal, and
                // isLoading blocks other commands until then.
                isLoading = true;
                startOnOffHotspot(newName, 104, new IDBCallback() {
                    @Override
                    public void onAction() {
                        isLoading = false;
                        // setPinCode is posted to the UI thread because the callback may run on a
                        // background executor thread.
                        SettingManager.setBoxName(mContext, newName);
                        ((KaraokeActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((KaraokeActivity) mContext).setPinCode();
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passwords shorter than 8 characters are refused with a warning; for example "1234567" is
     * rejected and "12345678" proceeds.
     */
    private void processPassHotSpot(final String newPass) {
        try {
            if (!StringUtils.isEmptyString(newPass)) {
                String currentPass = SettingManager.getPassHotspot(mContext);
                if (currentPass != null && currentPass.equals(newPass)) {
                    return;
                }

                if (newPass.length() < 8) {
                    sendWarningMsg(R.string.info_password_too_short);
                    return;
                }
                // As with the box name, the password is saved only after the hotspot has been
                // rebuilt with it.
                isLoading = true;
                startOnOffHotspot(newPass, 103, new IDBCallback() {
                    @Override
                    public void onAction() {
                        isLoading = false;
                        SettingManager.setPassHotspot(mContext, newPass);
                        ((KaraokeActivity) mContext).runOnUiThread(() -> ((KaraokeActivity) mContext).setPinCode());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // type 103: new hotspot password, type 104: new box name
    private void startOnOffHotspot(final String newData, final int type, final IDBCallback callback) {
        // With the hotspot enabled, the renewal and the callback run on a background thread;
        // otherwise the callback runs at once on the caller's thread. The callback runs after
        // tryToRenewHotspot whatever its outcome, since no result is checked.
        if (SettingManager.getEnableHotSpot(mContext)) {
            DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
                @Override
                public void run() {
                    String pass = null, name = null;
                    // The new value is paired with the other currently stored credential, so
                    // renaming keeps the password and changing the password keeps the name; any
                    // other type passes null for both.
                    if (type == 103) {
                        pass = newData;
                        name = SettingManager.getBoxName(mContext);
                    } else if (type == 104) {
                        pass = SettingManager.getPassHotspot(mContext);
                        name = newData;
                    }
                    HotspotManager.getInstance().tryToRenewHotspot(mContext, pass, name);
                    if (callback != null) {
                        callback.onAction();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onAction();
            }
        }
    }

    /**
     * Runs on a background thread because getWarrantyInfo makes a network request. A null result
     * gives a generic server-error text, and a failed result gives the server's message or that
     * same fallback.
     */
    private void processInformationWarranty() {
        String serial = ApplicationUtils.getSerialNumber();
        WarrantyObject warranty = HanetNetUtils.getWarrantyInfo(mContext, serial);
        if (warranty == null) {
            sendDataToTabWithBase64(5, mContext.getString(R.string.info_server_error));
            return;
        }
        if (!warranty.isResultOk()) {
            String msg = warranty.getMessage();
            if (StringUtils.isEmptyString(msg)) {
                msg = mContext.getString(R.string.info_server_error);
            }
            sendDataToTabWithBase64(5, msg);
        } else {
            // A successful reply has up to three lines: box serial, estimated expiry and activated
            // phone.
            StringBuilder sb = new StringBuilder();
            sb.append(mContext.getString(R.string.title_box_id) + ApplicationUtils.getSerialNumber());
            sb.append("\n");
            // The expiry line is left out when the server's date string does not parse, and the
            // date is re-emitted as yyyy-MM-dd only.
            Date dExpire = DateTimeUtils.getDateFromString(warranty.getData().getExpiredDate(), "yyyy-MM-dd hh:mm:ss");
            if (dExpire != null) {
                sb.append(mContext.getString(R.string.title_estimated_time) + DateTimeUtils.convertDateToString(dExpire, "yyyy-MM-dd"));
                sb.append("\n");
            }
            sb.append(mContext.getString(R.string.title_activated_phone) + warranty.getData().getActivePhone());
            sb.append("\n");
            String data = sb.toString();
            DBLog.d(TAG, "=========>processInformationActivated=" + data);
            sendDataToTabWithBase64(5, data);
        }
    }

    /**
     * Builds up to two sections: configured main storage, only if its path exists, and the device
     * data partition. Each section is a title plus total, available and used lines. If neither
     * path qualifies, an empty encoded string is still sent as command 6.
     */
    private void processInformationCapacity() {
        try {
            StringBuilder sb = new StringBuilder();

            String mainPath = SettingManager.getMainDirectory(mContext);
            if (!StringUtils.isEmptyString(mainPath) && (new File(mainPath)).exists()) {
                sb.append(mContext.getString(R.string.title_hdd_storage));
                sb.append("\n");

                long totalSize = StorageUtils.getSizeStorage(mainPath);
                sb.append(String.format(mContext.getString(R.string.format_storage_total), StorageUtils.bytesToHuman(totalSize)));
                sb.append("\n");

                long availableSize = StorageUtils.getAvailableStorage(mainPath);
                sb.append(String.format(mContext.getString(R.string.format_storage_available), StorageUtils.bytesToHuman(availableSize)));
                sb.append("\n");

                // Used space is derived rather than queried: a total of 1000 GB with 400 GB
                // available reports 600 GB used.
                long usedSize = totalSize - availableSize;
                sb.append(String.format(mContext.getString(R.string.format_storage_used), StorageUtils.bytesToHuman(usedSize)));
                sb.append("\n");
            }

            // Environment.getDataDirectory is the internal data partition, reported as internal
            // memory alongside the main storage.
            String innerPath = Environment.getDataDirectory().getAbsolutePath();
            if (!StringUtils.isEmptyString(innerPath) && (new File(innerPath)).exists()) {
                sb.append(mContext.getString(R.string.title_internal_memory_storage));
                sb.append("\n");

                long totalSize = StorageUtils.getSizeStorage(innerPath);
                sb.append(String.format(mContext.getString(R.string.format_storage_total), StorageUtils.bytesToHuman(totalSize)));
                sb.append("\n");

                long availableSize = StorageUtils.getAvailableStorage(innerPath);
                sb.append(String.format(mContext.getString(R.string.format_storage_available), StorageUtils.bytesToHuman(availableSize)));
                sb.append("\n");

                long usedSize = totalSize - availableSize;
                sb.append(String.format(mContext.getString(R.string.format_storage_used), StorageUtils.bytesToHuman(usedSize)));
                sb.append("\n");
            }

            String data = sb.toString();

            DBLog.d(TAG, "=========>processInformationCapacity=" + data);
            sendDataToTabWithBase64(6, data);
        } catch (Exception e) {
            e.printStackTrace();
            mConnectManager.sendCommand(60, -2);
        }
    }

    /**
     * Fixed about text (app name, version, release, support and contact lines) sent as command 4;
     * only the version comes from the installed package.
     */
    private void processInformationSetting() {
        try {
            StringBuilder sb = new StringBuilder();
            String appName = mContext.getString(R.string.app_name);
            sb.append(appName).append("\n");
            String version = String.format(mContext.getString(R.string.format_version), ApplicationUtils.getVersionName(mContext));
            sb.append(version).append("\n");
            String releaseDate = String.format(mContext.getString(R.string.format_date_publish), "10/05/2022");
            sb.append(releaseDate).append("\n");
            String support = mContext.getString(R.string.info_support);
            sb.append(support).append("\n");
            String hotline = mContext.getString(R.string.title_hotline) + " 0000 000 001 " + "\n" + "0000 000 002";
            sb.append(hotline).append("\n");
            String website = mContext.getString(R.string.title_website) + " http://www.vendor.example/";
            sb.append(website);

            String data = sb.toString();
            DBLog.d(TAG, "=========>processInformationSetting=" + data);
            sendDataToTabWithBase64(4, data);
        } catch (Exception e) {
            e.printStackTrace();
            mConnectManager.sendCommand(60, -2);
        }
    }

    /**
     * Static so it can be called without an instance; it sends only name and version as command 45
     * through the shared static manager.
     */
    public static void processInformationSettingVersionBox(Context context) {
        try {
            StringBuilder sb = new StringBuilder();
            String appName = context.getString(R.string.app_name);
            sb.append(appName).append("\n");
            String version = String.format(context.getString(R.string.format_version), ApplicationUtils.getVersionName(context));
            sb.append(version);
            String data = sb.toString();
            DBLog.d(TAG, "=========>processInformationSetting=" + data);
            sendDataToTabWithBase64(45, data);
        } catch (Exception e) {
            e.printStackTrace();
            mConnectManager.sendCommand(60, -2);
        }
    }

    /**
     * Acts only when the requested value differs from the stored one. Enabling stores a guessed
     * NAS address on the local subnet and disabling clears it. The value is echoed before
     * triggerRebirth restarts the app through SplashActivity, so the tab gets its confirmation
     * first.
     */
    private void processSetNas(String data) {
        try {
            if (!StringUtils.isEmptyString(data)) {
                boolean useNas = Boolean.parseBoolean(data);
                if (useNas != SettingManager.getEnableNas(mContext)) {
                    SettingManager.setEnableNas(mContext, useNas);
                    if (useNas) {
                        SettingManager.setIPNas(mContext, getNasIpAddress());
                    } else {
                        SettingManager.setIPNas(mContext, "");
                    }
                    sendDataToTab(8, String.valueOf(useNas));
                    ApplicationUtils.triggerRebirth(mContext, SplashActivity.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processMallMode(String data) {
        try {
            if (!StringUtils.isEmptyString(data)) {
                boolean isMallMode = Boolean.parseBoolean(data);
                if (isMallMode != SettingManager.getEnableMallMode()) {
                    if (isMallMode) {
                        // Turning mall mode on also forces NAS use on; turning it off leaves the
                        // NAS setting as it is.
                        SettingManager.setEnableNas(mContext, true);
                    }
                    SettingManager.setEnableMallMode(isMallMode);
                }
                // The restart happens for any non-empty payload, even when the mall mode value is
                // unchanged.
                ApplicationUtils.triggerRebirth(mContext, SplashActivity.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getNasIpAddress() {
        // Default last octet 250 for the NAS host.
        return getNasIpAddress(250);
    }

    // Same subnet as this device, with the last octet replaced
    public static String getNasIpAddress(int ipNas) {
        try {
            String localIp = ApplicationUtils.getIPv4Address();
            if (!TextUtils.isEmpty(localIp)) {
                String[] aArray = localIp.split("\\.+");
                if (aArray.length == 4) {
                    return aArray[0] + "." + aArray[1] + "." + aArray[2] + "." + ipNas;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Synchronized so that commands from the connection are handled one at a time. Accepted forms:
     * "1" for the full snapshot, any other bare number as a command with null data, "cmd|data",
     * and "cmd|data|device".
     */
    public synchronized void processSettingFromTab(String data) {
        DBLog.e(TAG, "processSettingFromTab: data = " + data);
        if (mConnectManager != null && mConnectManager.isConnect()) {
            if (StringUtils.isNumber(data)) {
                int command = Integer.parseInt(data);
                if (command == 1) {
                    sendTotalSetting();
                } else {
                    processDetailSetting(command, null);
                }
            } else {
                // "\\|+" treats repeated bars as one, so "3||true" becomes ["3", "true"]. Four or
                // more parts go to the two-argument handler using only the second part.
                String[] sArray = data.split("\\|+");
                // Anything with fewer than two parts or a non-numeric first part is dropped
                // without a reply.
                if (sArray == null || sArray.length < 2 || !StringUtils.isNumber(sArray[0])) {
                    return;
                }
                if (sArray.length == 3) {
                    processDetailSetting(Integer.parseInt(sArray[0]), sArray[1], sArray[2]);
                } else {
                    processDetailSetting(Integer.parseInt(sArray[0]), sArray[1]);
                }
            }
        }
    }

    /**
     * Snapshot of the six settings as JSON, Base64-encoded and sent without the "command|" prefix
     * used by other replies.
     */
    private void sendTotalSetting() {
        try {
            JSONObject object = new JSONObject();
            object.put(TAG_BOX_NAME, SettingManager.getBoxName(mContext));
            object.put(TAG_SCORE_MODE, SettingManager.getScoreEnable(mContext));
            object.put(TAG_UP_NEXT, SettingManager.getAutoNextSong(mContext));
            object.put(TAG_USE_NAS, SettingManager.getEnableNas(mContext));
            object.put(TAG_USE_ASSISTANT, SettingManager.getUseAssistantOffline(mContext));
            object.put(TAG_ENABLE_L4, SettingManager.isEnableL4(mContext));
            String data = Base64Utils.encode(object.toString());
            DBLog.d(TAG, "=======> sendTotalSetting = " + object.toString() + " ===> data = " + data);
            // No connection check here; the only caller, processSettingFromTab, has already
            // verified the connection.
            mConnectManager.sendCommand(COMMAND_SETTING, data);
        } catch (Exception e) {
            e.printStackTrace();
            mConnectManager.sendCommand(60, -2);
        }
    }

    /**
     * Payload is "ktvId,phone", split on runs of commas. When the id matches the stored one, the
     * phone part is echoed unencoded as "9|phone"; a missing phone part is concatenated as the
     * text null.
     */
    private void processInformationKTV(String data) {
        try {
            if (!StringUtils.isEmptyString(data)) {
                String[] sArray = data.split("\\,+");
                String ktvId = null, phoneNumber = null;
                if (sArray != null) {
                    if (sArray.length >= 1) {
                        ktvId = sArray[0];
                    }
                    if (sArray.length >= 2) {
                        phoneNumber = sArray[1];
                    }
                }
                String currentKTVId = SettingManager.getKtvId(mContext);
                if (StringUtils.isEmptyString(currentKTVId)) {
                    sendWarningMsg(R.string.message_not_enter_ktv_id);
                } else if (currentKTVId.equals(ktvId)) {
                    mConnectManager.sendCommand(COMMAND_SETTING, "9|" + phoneNumber);
                } else {
                    sendWarningMsg(R.string.message_fail_ktv_id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same id check as command 9, but a match deletes stored state: in NAS mode only
     * nas_options.dat, otherwise options.dat and file_events.dat in the data directory plus
     * downloads.dat in the temporary download directory.
     */
    private void checkInformationKTV(String data) {
        try {
            if (!StringUtils.isEmptyString(data)) {
                String[] sArray = data.split("\\,+");
                String ktvId = null, phoneNumber = null;
                if (sArray != null) {
                    if (sArray.length >= 1) {
                        ktvId = sArray[0];
                    }
                    if (sArray.length >= 2) {
                        phoneNumber = sArray[1];
                    }
                }
                String currentKTVId = SettingManager.getKtvId(mContext);
                if (StringUtils.isEmptyString(currentKTVId)) {
                    sendWarningMsg(R.string.message_not_enter_ktv_id);
                } else if (currentKTVId.equals(ktvId)) {
                    // Reset: delete the stored option / event / download files
                    String datasDir = HanetFileManager.getDatasDir(mContext);
                    String downloadsDir = HanetFileManager.getTempDownloadDir(mContext);
                    if (SettingManager.getEnableNas(mContext)) {
                        if (!StringUtils.isEmptyString(datasDir)) {
                            File dir = new File(datasDir);
                            File file = new File(dir, "nas_options.dat");
                            if (file.exists() && file.isFile()) {
                                file.delete();
                            }
                        }
                    } else {
                        if (!StringUtils.isEmptyString(datasDir)) {
                            File dir = new File(datasDir);
                            File file = new File(dir, "options.dat");
                            if (file.exists() && file.isFile()) {
                                file.delete();
                            }

                            File file2 = new File(dir, "file_events.dat");
                            if (file2.exists() && file2.isFile()) {
                                file2.delete();
                            }
                        }
                        if (!StringUtils.isEmptyString(downloadsDir)) {
                            File dir2 = new File(downloadsDir);
                            File file2 = new File(dir2, "downloads.dat");
                            if (file2.exists() && file2.isFile()) {
                                file2.delete();
                            }
                        }
                    }
                    // The reset toast is shown on the box itself and appears even if none of the
                    // files existed; delete results are not checked.
                    showtoast(mContext.getString(R.string.the_system_has_reset));
                } else {
                    sendWarningMsg(R.string.message_fail_ktv_id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centered short toast with text enlarged to 1.35 times, used for messages meant for the box
     * screen rather than the tab.
     */
    private void showtoast(String text) {
        SpannableStringBuilder str = new SpannableStringBuilder(text);
        str.setSpan(new RelativeSizeSpan(1.35f), 0, text.length(), 0);
        Toast toast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Payload is compressed text that StringUtils.decompress restores to a JSON array of
     * DeleteObject. A non-empty list opens DeleteActivity with it under "list_data_delete"; empty
     * input, an empty list or a parse error does nothing.
     */
    private void processDelete(String data) {
        try {
            if (StringUtils.isEmptyString(data))
                return;
            data = StringUtils.decompress(data);
            if (StringUtils.isEmptyString(data))
                return;
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<DeleteObject>>() {
            }.getType();
            ArrayList<DeleteObject> listDelete = gson.fromJson(data, listType);
            if (listDelete != null && listDelete.size() > 0) {
                Intent intent = new Intent(mContext, DeleteActivity.class);
                intent.putExtra("list_data_delete", listDelete);
                DirectionUtils.changeActivity((KaraokeActivity) mContext, 0, 0, true, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-numeric types are ignored; a numeric one is passed to ImportMusicActivity as the Integer
     * extra "type_import_song".
     */
    private void processImportSong(String typeImport) {
        if (StringUtils.isNumber(typeImport)) {
            Integer type = Integer.parseInt(typeImport);
            Intent intent = new Intent(mContext, ImportMusicActivity.class);
            intent.putExtra("type_import_song", type);
            DirectionUtils.changeActivity((KaraokeActivity) mContext, 0, 0, true, intent);
        }
    }
}
