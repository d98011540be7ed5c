// Stands in for Fast Android Networking (com.androidnetworking, not served by any registry). A small
// stand-in written from its callers (hanetnas/handler/DownLoadDBHandler): only the calls they make.
package com.androidnetworking.common;

import android.os.Handler;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A download request: an async OkHttp GET written to dirPath/fileName.
 */
public class ANRequest {
    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Object tag;
    private DownloadProgressListener progressListener;

    private ANRequest(DownloadBuilder builder) {
        this.url = builder.url;
        this.dirPath = builder.dirPath;
        this.fileName = builder.fileName;
        this.tag = builder.tag;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    public void startDownload(final DownloadListener listener) {
        final Handler handler = AndroidNetworking.getMainHandler();
        Request request;
        try {
            request = new Request.Builder().url(url).tag(tag).build();
        } catch (Exception e) {
            // a null or malformed url is reported like any other failure
            deliverError(handler, listener, new ANError(e));
            return;
        }
        AndroidNetworking.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(handler, listener, new ANError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        deliverError(handler, listener, new ANError("HTTP " + response.code() + " for " + url));
                        return;
                    }
                    saveBody(handler, body);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDownloadComplete();
                            }
                        }
                    });
                } catch (IOException e) {
                    deliverError(handler, listener, new ANError(e));
                }
            }
        });
    }

    private void saveBody(Handler handler, ResponseBody body) throws IOException {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final long totalBytes = body.contentLength();
        long downloaded = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                downloaded += read;
                final DownloadProgressListener progress = progressListener;
                if (progress != null) {
                    final long bytesDownloaded = downloaded;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.onProgress(bytesDownloaded, totalBytes);
                        }
                    });
                }
            }
        }
    }

    private static void deliverError(Handler handler, final DownloadListener listener, final ANError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            // OkHttp's dispatcher has no priorities; requests run in the order they are started
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
