package com.syvitro.playxpro.download;

/**
 * Steps of a DBDownloadTask. With execute() they run on the main thread, except preDownload (the
 * thread calling execute) and preFinishDownload (the download thread, once the file is in place).
 * With executeNoInThread all of them run on the calling thread.
 */
public interface DBDownloadListener {
    void preDownload(DBDownloadTask task);

    void updateProcess(DBDownloadTask task);

    void preFinishDownload(DBDownloadTask task);

    void finishDownload(DBDownloadTask task);

    void errorDownload(DBDownloadTask task, Throwable e);
}
