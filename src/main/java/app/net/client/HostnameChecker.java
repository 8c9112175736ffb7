/*
 * Verifies TLS hostnames by passing each check to whatever default verifier HttpsURLConnection
 * holds at call time, through one shared instance.
 */
package app.net.client;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class HostnameChecker implements HostnameVerifier {
    public static final HostnameChecker INSTANCE = new HostnameChecker();

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
