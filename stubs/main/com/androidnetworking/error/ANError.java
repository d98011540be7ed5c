// Stands in for Fast Android Networking (com.androidnetworking, not served by any registry). A small
// stand-in written from its callers (hanetnas/handler/DownLoadDBHandler): only the calls they make.
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
