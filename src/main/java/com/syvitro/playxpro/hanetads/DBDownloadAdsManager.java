/*
 * addLinkMediaObject copies the link list and queues downloadAll on the background executor.
 * downloadAll builds a DBDownloadTask for each link not yet on disk, named by getFileName, and
 * runs it with executeNoInThread. Its listener callbacks therefore run on the batch thread. The
 * inner listener forwards the progress steps to the current mListener and records results in
 * one-element arrays, which decide the batch's final report. onDestroy stops the running task and
 * drops the singleton.
 */
package com.syvitro.playxpro.hanetads;

import android.content.Context;

import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.playxpro.download.DBDownloadListener;
import com.syvitro.playxpro.download.DBDownloadTask;
import com.syvitro.playxpro.hanetads.object.ListLinkMediaObject;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * Downloads the ads media files ahead of time into the ads folder, one after another on a
 * background thread. Each batch ends with exactly one finishDownload (the last task, null when
 * nothing had to be downloaded) or errorDownload (the last failure) to the listener.
 */
public class DBDownloadAdsManager {
    private static final String TAG = "DBDownloadAdsManager";
    /**
     * Guarded by the class lock that both the static synchronized getInstance and onDestroy take.
     */
    private static DBDownloadAdsManager sInstance;

    private final Context mContext;
    private DBDownloadListener mListener;
    /**
     * Volatile so that onDestroy, called on another thread, sees the task that downloadAll is
     * running.
     */
    private volatile DBDownloadTask mCurrentTask;
    private volatile boolean isDestroyed;

    /**
     * Only the first caller's context is kept; later calls return the same instance until
     * onDestroy clears it.
     */
    public static synchronized DBDownloadAdsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBDownloadAdsManager(context);
        }
        return sInstance;
    }

    private DBDownloadAdsManager(Context context) {
        mContext = context;
    }

    public void setDownloadListener(DBDownloadListener listener) {
        mListener = listener;
    }

    // Folder of the ads files and confirmads.dat
    public static String getDownloadAds(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, so the folder
        // falls back to internal storage. The result of mkdirs is ignored.
        File dir = context.getExternalFilesDir("ads");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "ads");
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean isFileAdsMediaExisted(Context context, String url) {
        File file = getFileAdsMedia(context, url);
        // A zero-length file counts as missing, so it is downloaded again.
        return file != null && file.isFile() && file.length() > 0;
    }

    // Local name: md5 of the URL plus the extension of its path
    public static File getFileAdsMedia(Context context, String url) {
        if (StringUtils.isEmptyString(url)) {
            return null;
        }
        return new File(getDownloadAds(context), getFileName(url));
    }

    private static String getFileName(String url) {
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return StringUtils.getMD5(url) + (dot >= 0 ? name.substring(dot) : "");
    }

    public void addLinkMediaObject(final ListLinkMediaObject linkMediaObject) {
        // The copy is taken on the caller's thread. A null list gives an empty batch, which ends
        // with finishDownload(null).
        final ArrayList<String> links = linkMediaObject.getListLinkMedias() != null
                ? new ArrayList<>(linkMediaObject.getListLinkMedias()) : new ArrayList<String>();
        DBExecutorSupplier.getInstance().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                downloadAll(links);
            }
        });
    }

    /**
     * Synchronized, so batches queued by several calls run one after another on this manager.
     */
    private synchronized void downloadAll(ArrayList<String> links) {
        final DBDownloadTask[] lastTask = new DBDownloadTask[1];
        final Throwable[] lastError = new Throwable[1];
        final String dir = getDownloadAds(mContext);
        for (String url : links) {
            if (isDestroyed) {
                return;
            }
            // Empty links and files already present are skipped, so a batch with nothing left to
            // fetch still reports finishDownload(null).
            if (StringUtils.isEmptyString(url) || isFileAdsMediaExisted(mContext, url)) {
                continue;
            }
            try {
                mCurrentTask = new DBDownloadTask(mContext, url, dir, getFileName(url), new DBDownloadListener() {
                    @Override
                    public void preDownload(DBDownloadTask task) {
                        // mListener is read once into a local because onDestroy may null it on
                        // another thread between the check and the call.
                        DBDownloadListener listener = mListener;
                        if (listener != null) {
                            listener.preDownload(task);
                        }
                    }

                    @Override
                    public void updateProcess(DBDownloadTask task) {
                        DBDownloadListener listener = mListener;
                        if (listener != null) {
                            listener.updateProcess(task);
                        }
                    }

                    @Override
                    public void preFinishDownload(DBDownloadTask task) {
                        DBDownloadListener listener = mListener;
                        if (listener != null) {
                            listener.preFinishDownload(task);
                        }
                    }

                    @Override
                    public void finishDownload(DBDownloadTask task) {
                        // Only lastTask changes, so an earlier failure still wins: if link A fails
                        // and link B then succeeds, the batch ends with errorDownload(B's task,
                        // A's error).
                        lastTask[0] = task;
                    }

                    @Override
                    public void errorDownload(DBDownloadTask task, Throwable e) {
                        lastTask[0] = task;
                        lastError[0] = e;
                    }
                });
                // Blocks until the task has finished or failed, so downloads within a batch never
                // overlap.
                mCurrentTask.executeNoInThread();
            } catch (MalformedURLException e) {
                DBLog.e(TAG, "bad ads link " + url);
                // lastTask is left unchanged, so this error is reported with the previous task, or
                // with null.
                lastError[0] = e;
            }
        }
        // Cleared so that an onDestroy after the batch does not stop a task that has already
        // ended.
        mCurrentTask = null;
        DBDownloadListener listener = mListener;
        // Neither a destroyed manager nor one without a listener reports anything for the batch.
        if (isDestroyed || listener == null) {
            return;
        }
        if (lastError[0] != null) {
            listener.errorDownload(lastTask[0], lastError[0]);
        } else {
            listener.finishDownload(lastTask[0]);
        }
    }

    public void onDestroy() {
        // Set first so downloadAll stops before the next link and reports nothing. The running
        // task was started with executeNoInThread, so cancel only raises its flag, and the loop
        // ends at its next chunk.
        isDestroyed = true;
        DBDownloadTask task = mCurrentTask;
        if (task != null) {
            task.setInterrupt(true);
            task.cancel(true);
        }
        mListener = null;
        synchronized (DBDownloadAdsManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
