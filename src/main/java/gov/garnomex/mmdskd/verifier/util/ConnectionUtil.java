/*
 * Sets up an HTTPS connection so that its trust managers are built only from one given
 * certificate. The trust store comes from SSLUtil, goes through the platform's default
 * TrustManagerFactory into an SSLContext for the requested protocol, and the resulting socket
 * factory is placed on the connection. Call it before the connection connects.
 */
package gov.garnomex.mmdskd.verifier.util;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ConnectionUtil {
	
	public static void setSSLConnection(HttpsURLConnection conn, X509Certificate trustCert, String sslAlgorithm) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, KeyManagementException {
		SSLContext sslContext = SSLContext.getInstance(sslAlgorithm);
		KeyStore trustStore = SSLUtil.getKeyStoreFromCerts(trustCert);
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(trustStore);
		
		// Passing null key managers means the client presents no certificate of its own.
		sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
		
		conn.setSSLSocketFactory(sslContext.getSocketFactory());
	}
	
}
