/*
 * X509TrustManager that loads the platform's default X509 trust manager once per instance and
 * hands every client and server chain check to it, after rejecting null arguments.
 */
package app.net.client;

import kotlin.jvm.internal.Intrinsics;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TrustManager that checks certificate chains against the platform's default trust store.
 *
 * @see X509TrustManager
 */
public final class TrustAllCertificates implements X509TrustManager {

    /**
     * Set when the object is built, so a platform without a usable trust manager fails
     * construction with IllegalStateException.
     */
    private final X509TrustManager platformTrustManager = loadPlatformTrustManager();

    private static X509TrustManager loadPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager found is returned, and other kinds are skipped.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        if (certs == null) {
            Intrinsics.checkNotNullParameter(certs, "certs");
            // checkNotNullParameter throws first, so this throw is never reached.
            throw null;
        }
        if (authType == null) {
            Intrinsics.checkNotNullParameter(authType, "authType");
            throw null;
        }
        // Any CertificateException from the platform manager reaches the caller unchanged.
        platformTrustManager.checkClientTrusted(certs, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        if (certs == null) {
            Intrinsics.checkNotNullParameter(certs, "certs");
            throw null;
        }
        if (authType == null) {
            Intrinsics.checkNotNullParameter(authType, "authType");
            throw null;
        }
        platformTrustManager.checkServerTrusted(certs, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Reports no accepted issuers, without asking the platform manager.
        return new X509Certificate[0];
    }
}
