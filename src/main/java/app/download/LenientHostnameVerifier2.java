package app.download;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HostnameVerifier created for a {@link DownloadTask}.
 */
public class LenientHostnameVerifier2 implements HostnameVerifier {
    public LenientHostnameVerifier2(DownloadTask client) {
    }


    // defer to the platform's default host name check
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // The task argument is not kept. The default verifier is read on every call, so a later
        // change to the default applies.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
