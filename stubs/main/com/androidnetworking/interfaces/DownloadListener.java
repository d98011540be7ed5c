// Stands in for Fast Android Networking (com.androidnetworking, not served by any registry). A small
// stand-in written from its callers (hanetnas/handler/DownLoadDBHandler): only the calls they make.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
