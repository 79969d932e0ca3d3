/*
 * Checks one certificate's revocation status over OCSP. It reads the CA certificate from the file
 * named by the system property ocsp.ca and builds a SHA-1 certificate ID from that CA and the
 * certificate's serial number. It posts the ID over HTTPS to ocsp.url, with ConnectionUtil
 * configuring the connection using that same CA. The parsed reply is returned only after its
 * status, its signature against the CA and a GOOD entry for the ID have been checked.
 */
package gov.garnomex.mmdskd.verifier;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import gov.garnomex.mmdskd.verifier.util.ConnectionUtil;

public class OCSPVerifier extends UsingBCProvider {

    // Asks the responder at the setting ocsp.url about crt, issued by the CA certificate in the file ocsp.ca;
    // returns its answer only when it is signed by that CA and says crt is good, else null.
    public static OCSPResp getOCSPResp (final X509Certificate crt) throws IOException, KeyManagementException, 
    KeyStoreException, NoSuchAlgorithmException, CertificateException, OCSPException, OperatorException {
        X509Certificate caCert;
        try (InputStream in = new FileInputStream(System.getProperty("ocsp.ca"))) {
            caCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        // The ID is hashed from the CA's name and key, so the CA file must hold the issuer of crt.
        // This same id object is compared with each answer in the loop below.
        CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
                new JcaX509CertificateHolder(caCert), crt.getSerialNumber());
        // The request carries only this one ID, with no extensions.
        byte[] request = new OCSPReqBuilder().addRequest(id).build().getEncoded();

        HttpsURLConnection conn = (HttpsURLConnection) new URL(System.getProperty("ocsp.url")).openConnection();
        ConnectionUtil.setSSLConnection(conn, caCert, "TLS");
        // Output must be enabled and the content type set before getOutputStream, which sends the
        // body as a POST. The body must be written before the reply is read.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/ocsp-request");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(request);
        }
        OCSPResp resp;
        try (InputStream in = conn.getInputStream()) {
            resp = new OCSPResp(in);
        }
        // Unsuccessful statuses, such as a malformed request or an internal error, carry no
        // response body, so they end here as null.
        if(resp.getStatus() != OCSPResp.SUCCESSFUL) {
            return null;
        }
        BasicOCSPResp basicResp = (BasicOCSPResp) resp.getResponseObject();
        // The check uses the CA's own key, so a reply signed by a separate responder certificate
        // fails here.
        if(!basicResp.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC_PROVIDER_NAME).build(caCert))) {
            return null;
        }
        for(SingleResp singleResp : basicResp.getResponses()) {
            // In Bouncy Castle CertificateStatus.GOOD is null, so this identity comparison matches
            // it. Revoked or unknown entries fall through to null.
            if(singleResp.getCertID().equals(id) && singleResp.getCertStatus() == CertificateStatus.GOOD) {
                return resp;
            }
        }
        return null;
    }
}
