/*
 * Supplies ExoPlayer with HTTP data sources that fetch media through one shared OkHttpClient. The
 * constructor builds the client once: it verifies certificates against the system default trust
 * store and limits secure connections to TLS 1.2, with two simpler clients tried if that setup
 * throws. createDataSource then hands the same client and User-Agent to each new OkHttpDataSource.
 * Each source follows ExoPlayer's open, read, close order: open sends a GET with an optional Range
 * header and fixes the byte count, read counts bytes down and reports them to transfer listeners,
 * and close releases the response and signals the end of the transfer.
 */
package com.syvitro.playxpro.ssl;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

/**
 * DataSource.Factory dùng OkHttp với TLS 1.2.
 *
 * Class này:
 *   - Build OkHttpClient với Tls12SocketFactory wrap SSLContext("TLSv1.2"), lỗi thì fallback SSLContext("TLS")
 *   - Kiểm tra certificate bằng X509TrustManager mặc định của hệ thống, kiểm tra hostname mặc định
 *   - OkHttpDataSource tùy biến: gán User-Agent + Range
 */
public class SoundCloudOkHttpDataSourceFactory implements DataSource.Factory {

    /**
     * Shared by every data source this factory creates, so they all use the same TLS setup and
     * timeouts.
     */
    private final OkHttpClient client;
    private final String userAgent;

    /**
     * @param userAgent User-Agent gửi kèm mỗi request
     */
    public SoundCloudOkHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
        this.client = buildTls12OkHttpClient();
    }

    @NonNull
    @Override
    public DataSource createDataSource() {
        // Each call returns a new instance with its own response state and listener list; only the
        // client and User-Agent are shared.
        return new OkHttpDataSource(client, userAgent);
    }

    // =========================================================================
    // OkHttpClient builder
    // =========================================================================

    private static X509TrustManager platformTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        // Initialising with a null KeyStore makes the factory load the system default trust store.
        // The first X509TrustManager it yields is returned; otherwise a KeyStoreException is
        // thrown.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    private static OkHttpClient buildTls12OkHttpClient() {
        try {
            // OkHttp takes the platform trust manager alongside the socket factory.
            X509TrustManager trustManager = platformTrustManager();

            // getInstance throws NoSuchAlgorithmException when no provider supports TLSv1.2, which
            // sends control to the fallback below.
            SSLContext sslCtx = SSLContext.getInstance("TLSv1.2");
            sslCtx.init(null, new TrustManager[]{ trustManager }, new SecureRandom());

            SSLSocketFactory tls12Factory = new Tls12SocketFactory(sslCtx.getSocketFactory());

            // The spec keeps the MODERN_TLS cipher suites but lists only TLS 1.2. CLEARTEXT is
            // added beside it so plain http URLs can still be fetched.
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build();

            // Timeouts are 30 seconds to connect and 60 seconds per read, and redirects are
            // followed, including those that switch between http and https.
            return new OkHttpClient.Builder()
                    .sslSocketFactory(tls12Factory, trustManager)
                    .connectionSpecs(Arrays.asList(spec, ConnectionSpec.CLEARTEXT))
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .build();
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // First fallback: a generic TLS context with OkHttp's default connection specs and the
            // same timeouts, without the Tls12SocketFactory wrapper. Only the three checked
            // exceptions listed reach this point; any other exception propagates out of the
            // constructor.
            try {
                X509TrustManager trustManager = platformTrustManager();
                SSLContext sslCtx = SSLContext.getInstance("TLS");
                sslCtx.init(null, new TrustManager[]{ trustManager }, new SecureRandom());
                return new OkHttpClient.Builder()
                        .sslSocketFactory(sslCtx.getSocketFactory(), trustManager)
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();
            } catch (Exception e2) {
                // Last resort: a client with OkHttp's default settings.
                return new OkHttpClient();
            }
        }
    }

    // =========================================================================
    // SSLSocketFactory wrapper — chỉ dùng TLSv1.1 và TLSv1.2, loại bỏ SSLv3/TLSv1
    // =========================================================================

    private static class Tls12SocketFactory extends SSLSocketFactory {

        /**
         * Underlying factory. Every call is delegated to it, and the sockets it creates are then
         * adjusted by patch.
         */
        private final SSLSocketFactory delegate;

        /* package */ Tls12SocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        private static final String[] TLS_VERSIONS = { "TLSv1.1", "TLSv1.2" };

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return patch(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return patch(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return patch(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return patch(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return patch(delegate.createSocket(address, port, localAddress, localPort));
        }

        /**
         * Sets the protocols the socket may offer in its handshake to those in TLS_VERSIONS;
         * sockets that are not SSLSockets are returned unchanged.
         */
        private Socket patch(Socket s) {
            if (s instanceof SSLSocket) {
                ((SSLSocket) s).setEnabledProtocols(TLS_VERSIONS);
            }
            return s;
        }
    }

    // =========================================================================
    // OkHttpDataSource — tuỳ biến ExoPlayer DataSource
    //  * Builds GET với User-Agent và Range header theo DataSpec
    //  * clearAllRequestProperties / clearRequestProperty / setRequestProperty là no-op
    // =========================================================================

    public static class OkHttpDataSource implements HttpDataSource {

        private final OkHttpClient client;
        private final String userAgent;

        /**
         * Set at the start of each open() and kept after close(), so exceptions and listener calls
         * always carry the spec of the last open.
         */
        private DataSpec dataSpec;
        private Response response;
        private InputStream responseStream;
        /**
         * Bytes still expected from the current response, or C.LENGTH_UNSET when the length is
         * unknown; read() reports end of input once it reaches 0.
         */
        private long bytesRemaining;
        /**
         * True only between a successful open() and close(). It decides whether close() reports
         * onTransferEnd and whether getUri() returns a URI.
         */
        private boolean opened;
        private final List<TransferListener> transferListeners = new ArrayList<>();

        OkHttpDataSource(OkHttpClient client, String userAgent) {
            this.client = client;
            this.userAgent = userAgent;
        }

        /**
         * Ignored, so headers set on this source never reach the request; only User-Agent and
         * Range are sent.
         */
        @Override
        public void setRequestProperty(@NonNull String name, @NonNull String value) {
            // UA đã cố định ở factory; header khác cũng bỏ qua
        }

        @Override
        public void clearRequestProperty(@NonNull String name) {
        }

        @Override
        public void clearAllRequestProperties() {
        }

        /**
         * Listeners hear of each transfer as a network one: initializing, start, bytes, end.
         */
        @Override
        public void addTransferListener(@NonNull TransferListener transferListener) {
            // A listener that is already present (by equals) is not added again, so it hears each
            // event once.
            if (!transferListeners.contains(transferListener)) {
                transferListeners.add(transferListener);
            }
        }

        @Override
        public long open(@NonNull DataSpec dataSpec) throws HttpDataSourceException {
            // Stored first so every exception below can carry it. Listeners are told of the
            // transfer before the request is made, and of its start only after the response is
            // accepted.
            this.dataSpec = dataSpec;
            for (TransferListener listener : transferListeners) {
                listener.onTransferInitializing(this, dataSpec, true);
            }

            Request.Builder builder = new Request.Builder()
                    .url(dataSpec.uri.toString())
                    .addHeader("User-Agent", userAgent);

            // Range example: position 100 with length 50 gives bytes=100-149, the end byte being
            // inclusive; position 100 with an unset length gives bytes=100-. At position 0 no
            // header is sent, so a set length is enforced only by bytesRemaining in read().
            if (dataSpec.position != 0) {
                if (dataSpec.length != C.LENGTH_UNSET) {
                    builder.addHeader("Range", "bytes=" + dataSpec.position
                            + "-" + (dataSpec.position + dataSpec.length - 1));
                } else {
                    builder.addHeader("Range", "bytes=" + dataSpec.position + "-");
                }
            }

            try {
                // execute() blocks the calling thread until the response headers arrive. Network
                // errors surface as IOException and are wrapped below as open failures.
                response = client.newCall(builder.build()).execute();
                int code = response.code();

                // Any status outside 200 to 299 fails the open. The response stays assigned, so
                // getResponseCode still reports that status until close().
                if (code < 200 || code >= 300) {
                    throw new HttpDataSourceException(
                            "HTTP " + code + " for " + dataSpec.uri,
                            dataSpec,
                            HttpDataSourceException.TYPE_OPEN);
                }

                ResponseBody body = response.body();
                if (body == null) {
                    throw new HttpDataSourceException(
                            "Null response body",
                            dataSpec,
                            HttpDataSourceException.TYPE_OPEN);
                }

                // A server that ignores Range answers 200 with the whole resource: the bytes
                // before the position are skipped, and not counted in its length.
                long skipped = code == 200 ? dataSpec.position : 0;
                // Skipping on the body's source before taking byteStream, which reads from that
                // same source, makes the stream start at the requested position.
                body.source().skip(skipped);
                responseStream = body.byteStream();
                // The length comes from the DataSpec when it is set, else from the body. For
                // example, position 100, status 200 and a 1000-byte body give 900, while a 206
                // answer skips nothing and uses the body length as is. An unknown body length
                // stays C.LENGTH_UNSET.
                long contentLength = dataSpec.length != C.LENGTH_UNSET
                        ? dataSpec.length
                        : body.contentLength() == C.LENGTH_UNSET ? C.LENGTH_UNSET : body.contentLength() - skipped;
                bytesRemaining = contentLength;
                opened = true;
                for (TransferListener listener : transferListeners) {
                    listener.onTransferStart(this, dataSpec, true);
                }
                return contentLength;
            } catch (IOException e) {
                throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
        }

        @Override
        public int read(@NonNull byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
            // A zero-length request returns 0 without touching the stream; once a known length is
            // used up, -1 signals end of input.
            if (readLength == 0) return 0;
            if (bytesRemaining == 0) return -1;
            try {
                // Caps the read at what is left: with 300 bytes remaining, a 4096-byte request
                // reads at most 300. The cast cannot overflow because the minimum never exceeds
                // readLength.
                int toRead = bytesRemaining != C.LENGTH_UNSET
                        ? (int) Math.min(readLength, bytesRemaining)
                        : readLength;
                int read = responseStream.read(buffer, offset, toRead);
                // An early end of stream is an error only when a length was promised; with an
                // unknown length it is the normal end of data.
                if (read == -1) {
                    if (bytesRemaining != C.LENGTH_UNSET) {
                        throw new HttpDataSourceException(
                                new EOFException(), dataSpec, HttpDataSourceException.TYPE_READ);
                    }
                    return -1;
                }
                if (bytesRemaining != C.LENGTH_UNSET) bytesRemaining -= read;
                for (TransferListener listener : transferListeners) {
                    listener.onBytesTransferred(this, dataSpec, true, read);
                }
                return read;
            } catch (IOException e) {
                throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
            }
        }

        @Override
        public void close() throws HttpDataSourceException {
            // The stream is closed before the response, and each is set to null once closed, so a
            // second close() does not touch them again.
            try {
                if (responseStream != null) {
                    responseStream.close();
                    responseStream = null;
                }
                if (response != null) {
                    response.close();
                    response = null;
                }
            } catch (IOException e) {
                throw new HttpDataSourceException(
                        e, dataSpec, HttpDataSourceException.TYPE_CLOSE);
            } finally {
                // The finally block reports the end even when closing failed, but only for a
                // transfer whose open() succeeded. It then clears opened, so a repeated close()
                // reports nothing.
                if (opened) {
                    for (TransferListener listener : transferListeners) {
                        listener.onTransferEnd(this, dataSpec, true);
                    }
                }
                opened = false;
            }
        }

        @Override
        public Uri getUri() {
            return opened ? dataSpec.uri : null;
        }

        /**
         * The status of the last open() until close(), else -1.
         */
        @Override
        public int getResponseCode() {
            // response is set to null only by close(), so after an open() that failed on a non-2xx
            // status this still returns that status.
            return response != null ? response.code() : -1;
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            // Response headers are not exposed; callers get null rather than an empty map.
            return null;
        }
    }
}
