package com.syvitro.playxpro.server;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Keeps the NanoHTTPD 2.1 style calls of WebServer and HanetHttpServerService (new Response(...))
 * on top of org.nanohttpd 2.3.1. IHTTPSession, Method and ResponseException are inherited as they
 * are; Response adds the old constructors.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    public NanoHTTPD(int port) {
        super(port);
    }

    public NanoHTTPD(String hostname, int port) {
        super(hostname, port);
    }

    public static class Response extends fi.iki.elonen.NanoHTTPD.Response {

        /** 200 text/html. */
        public Response(String msg) {
            this(Status.OK, MIME_HTML, msg);
        }

        /** Fixed length; the charset is chosen as newFixedLengthResponse does. */
        public Response(IStatus status, String mimeType, String txt) {
            this(newFixedLengthResponse(status, mimeType, txt));
        }

        /** Streamed with chunked transfer; a null stream gives an empty body. */
        public Response(IStatus status, String mimeType, InputStream data) {
            super(status, mimeType, data, -1);
        }

        private Response(fi.iki.elonen.NanoHTTPD.Response fixed) {
            super(fixed.getStatus(), fixed.getMimeType(), fixed.getData(),
                    ((ByteArrayInputStream) fixed.getData()).available());
        }
    }
}
