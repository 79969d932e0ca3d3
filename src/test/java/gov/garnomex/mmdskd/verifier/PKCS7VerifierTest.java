/*
 * Exercises PKCS7Verifier and ConnectionUtil against files under target/ocsp and the responder at
 * ocsp.url. The tests cover parsing signed content, rejecting non-PKCS#7 bytes, and verification
 * results for good, revoked, tampered, certificate-less and signer-less messages. They also
 * require a TLS handshake to fail when the trusted certificate is not the CA.
 */
package gov.garnomex.mmdskd.verifier;

import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.bouncycastle.cms.CMSException;
import org.junit.Test;

import gov.garnomex.mmdskd.verifier.util.ConnectionUtil;

// Runs against the responder that src/test/ocsp.sh starts, on the messages and certificates it makes.
public class PKCS7VerifierTest {

    /**
     * Each name maps to target/ocsp/<name>.p7, so those files must exist before the tests run.
     */
    private static byte[] message (final String name) throws Exception {
        return Files.readAllBytes(Paths.get("target/ocsp", name + ".p7"));
    }

    @Test
    public void readsSignedContent () throws Exception {
        assertEquals("signed by good", new String(new PKCS7Verifier(message("good")).getSignedDataFromPKCS7(), "UTF-8"));
    }

    @Test(expected = CMSException.class)
    public void rejectsBytesThatAreNotPKCS7 () throws Exception {
        // The constructor itself parses the bytes, so the exception comes from construction,
        // before any method is called.
        new PKCS7Verifier("not a message".getBytes());
    }

    @Test
    public void verifiesGoodSignerOnly () throws Exception {
        assertTrue(new PKCS7Verifier(message("good")).pkcs7Verify());
        // A revoked signer must give false rather than an exception.
        assertFalse(new PKCS7Verifier(message("revoked")).pkcs7Verify());
        byte[] brokenSignature = message("good");
        // Flipping the lowest bit of the final byte alters the message, and verification must then
        // return false rather than throw.
        brokenSignature[brokenSignature.length - 1] ^= 1;
        assertFalse(new PKCS7Verifier(brokenSignature).pkcs7Verify());
        // Messages without certificates or without signers also give false, not an exception.
        assertFalse(new PKCS7Verifier(message("nocerts")).pkcs7Verify());
        assertFalse(new PKCS7Verifier(message("nosigners")).pkcs7Verify());
    }

    @Test(expected = SSLHandshakeException.class)
    public void trustsOnlyTheGivenCertificate () throws Exception {
        // Trusting only the signer's own certificate, which is not the CA, must make connect fail
        // during the TLS handshake.
        X509Certificate notTheCA = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new FileInputStream("target/ocsp/good.pem"));
        HttpsURLConnection conn = (HttpsURLConnection) new URL(System.getProperty("ocsp.url")).openConnection();
        ConnectionUtil.setSSLConnection(conn, notTheCA, "TLS");
        conn.connect();
    }
}
