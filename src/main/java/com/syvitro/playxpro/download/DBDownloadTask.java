/*
 * Callers get a task from one of two constructors, then start it with execute() or
 * executeNoInThread(). execute() calls preDownload on the caller, then submits runDownload to the
 * shared background executor, which posts listener calls to the main-thread executor.
 * executeNoInThread() passes a null executor, so post() runs every callback inline. Inside
 * download() the HTTP body streams into the temporary file and isStopped() is checked on each
 * chunk. Progress is posted only when the whole percent changes. A completed file gets
 * preFinishDownload on the download thread and then a posted finishDownload; failures are logged
 * and reported through errorDownload unless the task was stopped.
 */
package com.syvitro.playxpro.download;

import android.content.Context;

import com.syvitro.executor.DBExecutorSupplier;
import com.syvitro.utils.DBLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one URL to dir/fileName. The data goes to fileName + ".download" first and is renamed
 * when complete, so an interrupted download never leaves a file under the final name. A cancelled
 * task reports nothing further.
 */
public class DBDownloadTask {
    private static final String TAG = "DBDownloadTask";
    static final String TEMP_SUFFIX = ".download";

    /**
     * One client serves every task, so they share OkHttp's connection pool; the 60-second read
     * timeout limits each wait for data, not the whole download.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private final String mUrl;
    private final File mDownloadFile;
    private final DBDownloadListener mListener;
    /**
     * Both flags are written by whichever thread stops the task and read by the download thread
     * between chunks. isCancelled also holds back a finishDownload that is already posted.
     */
    private volatile boolean isCancelled;
    private volatile boolean isInterrupt;
    /**
     * Set only by execute(), so for a task run with executeNoInThread cancel() can only raise the
     * flag.
     */
    private Future<?> mFuture;

    // The file is named after the last segment of the URL path.
    public DBDownloadTask(Context context, String url, String dir, DBDownloadListener listener)
            throws MalformedURLException {
        this(context, url, dir, new File(new URL(url).getPath()).getName(), listener);
    }

    public DBDownloadTask(Context context, String url, String dir, String fileName,
                          DBDownloadListener listener) throws MalformedURLException {
        // Parsed only to check the URL, so a malformed one throws before any field is set.
        new URL(url);
        if (fileName == null || fileName.trim().isEmpty()) {
            throw new MalformedURLException("No file name for " + url);
        }
        mUrl = url;
        mDownloadFile = new File(dir, fileName);
        mListener = listener;
    }

    public File getDownloadFile() {
        return mDownloadFile;
    }

    // Like AsyncTask.execute: preDownload here, the download on a background thread.
    public void execute() {
        // Runs synchronously before the submit, so the listener sees preDownload before any
        // updateProcess.
        mListener.preDownload(this);
        final Executor main = DBExecutorSupplier.getInstance().forMainThreadTasks();
        mFuture = DBExecutorSupplier.getInstance().forBackgroundTasks().submit(new Runnable() {
            @Override
            public void run() {
                runDownload(main);
            }
        });
    }

    // Runs the whole download, and every listener call, on the calling thread.
    public void executeNoInThread() {
        mListener.preDownload(this);
        runDownload(null);
    }

    /**
     * The flag is set first, so a download already past the future's start still stops at its next
     * chunk and sends no finishDownload. If the future has not started yet, cancelling it skips
     * runDownload and sends no callback at all.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        isCancelled = true;
        if (mFuture != null) {
            mFuture.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Stops the loop and silences errors like cancel(), but a download that has already completed
     * still gets finishDownload, since that check reads only isCancelled.
     */
    public void setInterrupt(boolean interrupt) {
        isInterrupt = interrupt;
    }

    private boolean isStopped() {
        return isCancelled || isInterrupt || Thread.currentThread().isInterrupted();
    }

    private void runDownload(Executor callbackExecutor) {
        try {
            // download() returns false only when stopped, and then nothing is reported.
            if (download(callbackExecutor)) {
                // Called directly rather than posted, so it runs on the download thread. If it
                // throws, the catch below reports errorDownload even though the file is already
                // renamed into place.
                mListener.preFinishDownload(this);
                post(callbackExecutor, new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the posted runnable runs, so a cancel that arrives after
                        // posting still suppresses it.
                        if (!isCancelled) {
                            mListener.finishDownload(DBDownloadTask.this);
                        }
                    }
                });
            }
        } catch (final Exception e) {
            DBLog.e(TAG, "download " + mUrl + " : " + e);
            // A stopped task's error, such as the interrupted read, is only logged.
            if (!isStopped()) {
                post(callbackExecutor, new Runnable() {
                    @Override
                    public void run() {
                        mListener.errorDownload(DBDownloadTask.this, e);
                    }
                });
            }
        }
    }

    // True when the file is in place, false when stopped.
    private boolean download(Executor callbackExecutor) throws IOException {
        File dir = mDownloadFile.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // The temporary file sits in the same folder as the final file, so the later renameTo
        // never crosses file systems.
        File temp = new File(dir, mDownloadFile.getName() + TEMP_SUFFIX);
        try (Response response = sClient.newCall(new Request.Builder().url(mUrl).build()).execute()) {
            // A non-2xx status becomes an IOException, which the catch below turns into deleting
            // the temporary file and rethrowing.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + mUrl);
            }
            // contentLength() is -1 when the server sends no length; then no percentage is
            // computed and the completeness check below is skipped.
            long total = response.body().contentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Tested after a read but before the write, so the chunk just read is dropped
                    // when the task stops.
                    if (isStopped()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // For total 1,000,000 and done 16,384, percent is 1, so a known length posts
                    // at most 101 updates. With an unknown length percent stays -1, which equals
                    // the starting lastPercent, so updateProcess is never posted.
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        post(callbackExecutor, new Runnable() {
                            @Override
                            public void run() {
                                mListener.updateProcess(DBDownloadTask.this);
                            }
                        });
                    }
                }
            }
            // Checked after the streams are closed, so the temporary file is no longer open when
            // it is deleted.
            if (isStopped()) {
                temp.delete();
                return false;
            }
            // For total 500 and done 400 the short body is an error rather than a finished file.
            if (total > 0 && done != total) {
                temp.delete();
                throw new IOException("Incomplete download " + done + "/" + total + " of " + mUrl);
            }
        } catch (IOException | RuntimeException e) {
            // Also covers exceptions thrown by a listener run inline from post(), so no partial
            // file survives any failure.
            temp.delete();
            throw e;
        }
        // The old file is removed first because File.renameTo's handling of an existing target
        // differs by platform; if the rename then fails, neither the old nor the new file remains.
        if (mDownloadFile.exists()) {
            mDownloadFile.delete();
        }
        if (!temp.renameTo(mDownloadFile)) {
            temp.delete();
            throw new IOException("Cannot rename " + temp + " to " + mDownloadFile);
        }
        return true;
    }

    private static void post(Executor executor, Runnable runnable) {
        if (executor != null) {
            executor.execute(runnable);
        } else {
            runnable.run();
        }
    }
}
