/*
 * Imports the songs of the NAS's USB drive into the local song store and reports how many were
 * added. onCreate reads the hidden-or-normal choice from the intent and starts startImport at
 * once. startImport asks the NAS at the stored IP on a background thread, writes the returned list
 * through addToSongStore, and posts the count, or a failure, back to the UI thread. isImporting is
 * set before the request and cleared on the UI thread when the result arrives, so OK and BACK do
 * nothing until the import ends.
 */
package com.syvitro.playxpro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.playxpro.dataMng.CouchBaseManager;
import com.syvitro.playxpro.hanetnas.HanetNasNetUtils;
import com.syvitro.playxpro.hanetnas.IHanetNasConstants;
import com.syvitro.playxpro.object.HanetDataObject;
import com.syvitro.playxpro.object.SingerObject;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.utils.DirectionUtils;

import java.util.ArrayList;

/**
 * Tablet command 12 (NAS mode, USB active on the NAS): the NAS imports the songs of its USB drive
 * (/importExternalSong) and lists them; each is added to the song store with its singers. Extra
 * "type_import_song": 1 imports them as hidden (L4) songs, any other value as normal ones. OK or
 * BACK, once done, opens the karaoke screen again (the tablet command closed it).
 */
public class ImportMusicActivity extends DBFragmentActivity implements IDBKeyboardListener {
    public final static String TAG = ImportMusicActivity.class.getSimpleName();
    /**
     * The intent value that selects a hidden import; any other value, including a missing extra,
     * gives a normal import.
     */
    private static final int TYPE_IMPORT_HIDDEN = 1;
    private TextView tvInfo;
    /**
     * Written only on the UI thread: set in startImport and cleared in the posted result.
     */
    private boolean isImporting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_music);
        initHandleException();
        setDbKeyboardListener(this);
        TextView tvEnter = findViewById(R.id.tv_enter);
        tvEnter.setTypeface(mTypefaceLight);
        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setTypeface(mTypefaceLight);
        tvInfo = findViewById(R.id.tv_info);
        tvInfo.setTypeface(mTypefaceLight);

        startImport(getIntent().getIntExtra("type_import_song", 0) == TYPE_IMPORT_HIDDEN);
    }

    private void startImport(final boolean isHidden) {
        isImporting = true;
        // Read on the UI thread before the task starts, so the task never touches settings.
        final String nasIp = SettingManager.getIPNas(this);
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                // Null means the request failed. An empty list is a success with nothing to add,
                // and it reports "done" with 0.
                ArrayList<HanetDataObject> songs = HanetNasNetUtils.importSongFromNas(nasIp, IHanetNasConstants.NAS_PORT_LIST, isHidden);
                // -1 marks failure, apart from 0 songs written.
                final int count = songs != null ? addToSongStore(songs) : -1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the text is set, so BACK works as soon as the result
                        // shows.
                        isImporting = false;
                        if (count < 0) {
                            tvInfo.setText(R.string.info_import_fail);
                        } else {
                            tvInfo.setText(String.format(getString(R.string.format_import_done), String.valueOf(count)));
                        }
                    }
                });
            }
        });
    }

    // Blocking. Returns how many songs were written.
    private int addToSongStore(ArrayList<HanetDataObject> songs) {
        int count = 0;
        // A store opened here at the root path for this import only, apart from the instance the
        // karaoke screen holds.
        CouchBaseManager couchBaseMng = new CouchBaseManager(this, CouchBaseManager.getRootPath(this));
        for (HanetDataObject object : songs) {
            // Only songs that addDocument accepts are counted, and singer writes are never
            // counted. For example, 3 songs with one rejected give a count of 2.
            if (couchBaseMng.addDocument(object, true)) {
                count++;
            }
            // Only SongObjects carry singers; other data objects are stored without them.
            ArrayList<SingerObject> singers = object instanceof SongObject ? ((SongObject) object).getSingerObjects() : null;
            if (singers != null) {
                for (SingerObject singer : singers) {
                    couchBaseMng.addDocument(singer, true);
                }
            }
        }
        // When nothing was written, the flag is left as it was.
        if (count > 0) {
            // new songs arrived, as after a download
            SettingManager.setJustDownload(this, true);
        }
        return count;
    }

    private void backToKaraoke() {
        Intent intent = new Intent(this, KaraokeActivity.class);
        // Both animation resources are 0, so no transition animation is given.
        DirectionUtils.changeActivity(this, 0, 0, true, intent);
    }

    @Override
    public void onKeyEnter() {
        // OK behaves exactly like BACK.
        onKeyBack();
    }

    @Override
    public void onKeyBack() {
        // Presses during the import are ignored, so the screen stays until the result is shown.
        if (!isImporting) {
            backToKaraoke();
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
