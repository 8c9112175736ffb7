/*
 * Uses Robolectric to check three things about the TLS classes. TrustAllCertificates must accept a
 * chain made of a root that the platform's default trust manager trusts. It must refuse a newly
 * self-signed certificate. HostnameChecker must match a host name against the certificate the
 * session presents.
 */
package app.net.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.tls.HeldCertificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

/** The TLS checks defer to the platform. */
@RunWith(RobolectricTestRunner.class)
public class CertificatesTest {

    @Test
    public void trustedChainPassesAndUnknownOneIsRefused() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore loads the platform's default trusted roots. The first
        // accepted issuer then serves as a one-certificate chain that has to pass.
        factory.init((KeyStore) null);
        X509Certificate root = ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers()[0];
        TrustAllCertificates certificates = new TrustAllCertificates();
        certificates.checkServerTrusted(new X509Certificate[]{root}, "RSA");

        // HeldCertificate makes a new self-signed certificate that no store knows, so the check
        // has to throw CertificateException; if it returns normally, the test reaches fail.
        X509Certificate own = new HeldCertificate.Builder().commonName("own").build().certificate();
        try {
            certificates.checkServerTrusted(new X509Certificate[]{own}, "RSA");
            fail("a self-signed chain passed");
        } catch (CertificateException expected) {
        }
    }

    @Test
    public void hostnameIsCheckedAgainstTheCertificate() {
        X509Certificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("music.test").build().certificate();
        // A dynamic proxy acts as the SSL session. Only getPeerCertificates gives an answer, the
        // test certificate; every other method returns null.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? new Certificate[]{cert} : null);
        assertTrue(HostnameChecker.INSTANCE.verify("music.test", session));
        // A host missing from the subject alternative names must be refused.
        assertFalse(HostnameChecker.INSTANCE.verify("other.test", session));
    }
}
