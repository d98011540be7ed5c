/*
 * Wraps the platform's default X509 trust manager and installs it as the process-wide default for
 * HttpsURLConnection. The platform manager is looked up on first use and cached. Each check method
 * forwards to it and turns lookup failures into CertificateException, so callers see only the
 * exception type the interface declares. trustAllHttps builds a TLS SSLContext around one shared
 * instance, sets its socket factory as the default, and logs any exception instead of throwing it.
 */
package com.syvitro.playxpro.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class KaraokeHttpsTrustManager implements X509TrustManager {
    /**
     * Empty array returned by getAcceptedIssuers when the platform trust manager cannot be
     * obtained.
     */
    private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[0];

    private X509TrustManager platformTrustManager;

    /**
     * Synchronized so the lookup and the cached field are set by one thread at a time.
     * Initialising with a null KeyStore makes the factory use the system default trust store, and
     * the first X509TrustManager it offers is kept. If none is found it throws and caches nothing,
     * so a later call tries again.
     */
    private synchronized X509TrustManager platform() throws GeneralSecurityException {
        if (platformTrustManager == null) {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    platformTrustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (platformTrustManager == null) {
                throw new KeyStoreException("No X509TrustManager available");
            }
        }
        return platformTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A rejection by the platform is rethrown unchanged, while a failure to build the platform
        // manager is wrapped so it still fits the declared exception.
        try {
            platform().checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Same forwarding and exception mapping as checkClientTrusted, applied to the server's
        // chain.
        try {
            platform().checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            return platform().getAcceptedIssuers();
        } catch (GeneralSecurityException e) {
            return _AcceptedIssuers;
        }
    }

    /**
     * Built on the first trustAllHttps call and reused by later calls, so every installed context
     * shares one instance and its cached platform manager.
     */
    private static TrustManager[] trustManagers;


    /**
     * Install the default HTTPS socket factory - certificates are checked by the platform trust store
     */
    public static void trustAllHttps() {
        try {
        if (trustManagers == null) {
            trustManagers = new TrustManager[] { new KaraokeHttpsTrustManager() };
        }

            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, new SecureRandom());
                // Replaces the default factory for HttpsURLConnection instances created afterwards
                // in the process; connections created earlier keep the factory they already had.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
                if (sslContext != null) {
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
}
