/*
 * Supplies the shared JSON-header request interceptor. Loading the class also installs a
 * process-wide HTTPS socket factory.
 */
package services.migraine.rest.client.retrofit;

import android.net.SSLCertificateSocketFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import retrofit.RequestInterceptor;

@SuppressWarnings("deprecation")
public final class DefaultRequestInterceptor {

    /**
     * Class initialization also runs the static block below. The first use of this class therefore
     * replaces the default SSL socket factory of every HttpsURLConnection with the platform
     * factory wrapped in NoSSLv3SSLSocketFactory, using a 10,000 ms handshake timeout.
     */
    private static final RequestInterceptor INSTANCE = new JsonHeadersRequestInterceptor();
    
    private DefaultRequestInterceptor() {
        // utility class
    }
    
    public final static RequestInterceptor getInstance() {
    	return INSTANCE;
    }

	static {
		// handshake timeout in milliseconds
		HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3SSLSocketFactory(
				(SSLSocketFactory) SSLCertificateSocketFactory
						.getDefault(10000)));
	}
}
