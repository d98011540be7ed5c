package com.syvitro.playxpro.anylistic;

import android.content.Context;

import com.google.gson.JsonObject;
import com.syvitro.playxpro.dataHandler.DataUtils;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.DBLog;

import io.reactivex.schedulers.Schedulers;

/**
 * Analytics of one app launch: events are stored in the local analytics table and group events
 * are also reported to the vendor tracking API.
 */
public class HanetAnylisticManager implements IDBAnylisticConstants {
    private static final String TAG = "HanetAnylisticManager";
    private static HanetAnylisticManager sInstance;

    private Context mContext;
    private long mSessionStart;

    public static synchronized HanetAnylisticManager getInstance() {
        if (sInstance == null) {
            sInstance = new HanetAnylisticManager();
        }
        return sInstance;
    }

    private HanetAnylisticManager() {
    }

    /**
     * Starts the session of this launch, whichever screen the launch opened first; a session
     * already running goes on. Events logged before it are dropped.
     */
    public void startSession(Context context) {
        if (mContext != null) {
            return;
        }
        mContext = context.getApplicationContext();
        mSessionStart = System.currentTimeMillis();
    }

    /**
     * A start or stop event of a group, e.g. GROUP_HEARTBEAT / EVENT_APP_START.
     */
    public void logEventGroupStartStop(String group, String event) {
        if (mContext == null) {
            return;
        }
        long time = System.currentTimeMillis();
        saveEvent(new EventObject(group, event, null, null, null, time));

        JsonObject data = new JsonObject();
        data.addProperty("session", mSessionStart);
        data.addProperty("time", time);
        DataUtils.getApiV2().trackingLog(SettingManager.getToken(mContext), ApplicationUtils.getSerialNumber(),
                event, group, data.toString())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> DBLog.d(TAG, "tracking sent: " + group + "/" + event),
                        e -> DBLog.e(TAG, "tracking error: " + e.getMessage()));
    }

    /**
     * A selected song (eventId "1", type "-1") or singer ("2", "-2"); SuggestManager ranks these
     * as favourites.
     */
    public void logEventSelectData(String eventId, String type, String bonusId, String genreId) {
        if (mContext == null) {
            return;
        }
        saveEvent(new EventObject(null, eventId, type, bonusId, genreId, System.currentTimeMillis()));
    }

    private void saveEvent(final EventObject event) {
        final Context context = mContext;
        Schedulers.io().scheduleDirect(() -> {
            AnylisticSqliteDAO dao = AnylisticSqliteDAO.getInstance(context);
            try {
                dao.open();
                dao.insertEventObject(event);
            } catch (Exception e) {
                DBLog.e(TAG, "saveEvent error: " + e.getMessage());
            } finally {
                dao.close();
            }
        });
    }
}
