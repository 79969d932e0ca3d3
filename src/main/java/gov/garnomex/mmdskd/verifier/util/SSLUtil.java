/*
 * Builds an in-memory key store of the platform's default type that holds a single trusted
 * certificate.
 */
package gov.garnomex.mmdskd.verifier.util;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class SSLUtil {

	public static KeyStore getKeyStoreFromCerts(X509Certificate trustCert) throws CertificateException, 
	IOException, KeyStoreException, NoSuchAlgorithmException {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with null creates an empty store; without it, setCertificateEntry fails because
		// the store is not initialised.
		keyStore.load(null);
		// The certificate's subject DN string is used as its alias.
		keyStore.setCertificateEntry(trustCert.getSubjectDN().toString(), trustCert);
		return keyStore;
	}
}
