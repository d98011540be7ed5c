/*
 * Lists the songs handed over in the intent and, on OK, deletes them on a background pool thread
 * before returning to KaraokeActivity. The key listener drives everything: onKeyEnter starts the
 * delete, or returns at once for an empty list; onKeyBack returns with nothing deleted; the arrows
 * move the list. deleteSongs opens its own CouchBaseManager and counts only documents really
 * removed; the count is shown in a toast on the UI thread just before leaving.
 */
package com.syvitro.playxpro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.playxpro.dataMng.CouchBaseManager;
import com.syvitro.playxpro.object.DeleteObject;
import com.syvitro.playxpro.object.HanetDataObject;
import com.syvitro.playxpro.object.SongObject;
import com.syvitro.theme.abtractclass.fragment.IDBFragmentConstants;
import com.syvitro.theme.listener.IDBKeyboardListener;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.DirectionUtils;
import com.syvitro.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Songs the tablet asked to delete (command 10, extra "list_data_delete"). OK removes each from
 * the song store together with its file on the box; BACK keeps them. Either way the karaoke
 * screen, which the tablet command closed, opens again.
 */
public class DeleteActivity extends DBFragmentActivity implements IDBKeyboardListener {
    public final static String TAG = DeleteActivity.class.getSimpleName();
    // CouchBaseManager's type of a song document
    private static final int TYPE_SONG = -1;
    /**
     * Never null after onCreate, since a missing extra becomes an empty list; onKeyEnter relies on
     * that.
     */
    private ArrayList<DeleteObject> mListDelete;
    private ListView lvSongs;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete);
        initHandleException();
        setDbKeyboardListener(this);
        TextView tvEnter = findViewById(R.id.tv_enter);
        tvEnter.setTypeface(mTypefaceLight);
        tvEnter.setText(R.string.title_delete);
        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setTypeface(mTypefaceLight);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(mTypefaceBold);

        // Unchecked cast: the extra must be an ArrayList of DeleteObject.
        mListDelete = (ArrayList<DeleteObject>) getIntent().getSerializableExtra("list_data_delete");
        if (mListDelete == null) {
            mListDelete = new ArrayList<>();
        }
        ArrayList<String> names = new ArrayList<>();
        for (DeleteObject object : mListDelete) {
            // Rows follow mListDelete's order and show the name, or the id when the name is empty.
            names.add(StringUtils.isEmptyString(object.getName()) ? object.getId() : object.getName());
        }
        lvSongs = findViewById(R.id.lv_songs);
        lvSongs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // the list would take the focus and with it OK and the arrows, which the screen handles
        lvSongs.setFocusable(false);
    }

    private void startDelete() {
        // The dialog stays up until the callback on the UI thread dismisses it.
        showIndicatorProgressDialog();
        // Store and file deletes block, so they run on the shared background pool.
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                final int count = deleteSongs();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The count is passed as a string; e.g. 3 of 5 songs removed gives "3".
                        showToast(String.format(getString(R.string.format_delete_done), String.valueOf(count)));
                        backToKaraoke();
                    }
                });
            }
        });
    }

    // Blocking. Returns how many songs were removed from the store.
    private int deleteSongs() {
        int count = 0;
        // A new manager for each run, opened at the app's root path.
        CouchBaseManager couchBaseMng = new CouchBaseManager(this, CouchBaseManager.getRootPath(this));
        for (DeleteObject object : mListDelete) {
            try {
                // Ids that do not resolve to a SongObject, whether missing or of another type, are
                // skipped and not counted.
                HanetDataObject data = couchBaseMng.getDataWithId(TYPE_SONG, object.getId());
                if (!(data instanceof SongObject)) {
                    continue;
                }
                SongObject song = (SongObject) data;
                // the song's file in the shared folder or the HDD's own library
                mTotalDataMng.checkSongFileData(this, song, false);
                if (!StringUtils.isEmptyString(song.getVideoPath())) {
                    // The result of the file delete is not checked; the document is still removed,
                    // and count reflects documents only.
                    new File(song.getVideoPath()).delete();
                }
                if (couchBaseMng.deleteDocument(song)) {
                    count++;
                }
            } catch (Exception e) {
                // A failing song is logged and the loop goes on with the next one.
                DBLog.e(TAG, "deleteSongs " + object.getId() + ": " + e.getMessage());
            }
        }
        return count;
    }

    private void backToKaraoke() {
        Intent intent = new Intent(this, KaraokeActivity.class);
        DirectionUtils.changeActivity(this, 0, 0, true, intent);
    }

    @Override
    public void onKeyEnter() {
        // Nothing to delete: returns without the progress dialog or toast.
        if (mListDelete.isEmpty()) {
            backToKaraoke();
        } else {
            startDelete();
        }
    }

    @Override
    public void onKeyBack() {
        backToKaraoke();
    }

    @Override
    public void onKeyDirection(int direction) {
        // scrolls the list one row
        int position = lvSongs.getFirstVisiblePosition();
        // Moves from the first visible row, not from a selection; e.g. with 10 rows and row 9
        // first visible, down does nothing.
        if (direction == IDBFragmentConstants.KEY_DIRECTION_DOWN && position < lvSongs.getCount() - 1) {
            lvSongs.setSelection(position + 1);
        } else if (direction == IDBFragmentConstants.KEY_DIRECTION_UP && position > 0) {
            lvSongs.setSelection(position - 1);
        }
    }

    @Override
    public void onKeyDelete() {

    }

    @Override
    public boolean onKeyOther(int keyCode) {
        // Other keys are left unhandled.
        return false;
    }
}
