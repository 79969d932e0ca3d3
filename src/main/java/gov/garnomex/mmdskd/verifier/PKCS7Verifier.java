/*
 * Parses CMS (PKCS#7) signed data and checks every signer in it. For each signer it looks up the
 * signer's certificate in the certificate store embedded in the data, requires an OCSP response
 * for that certificate, and verifies the signature with the Bouncy Castle provider. The class
 * extends UsingBCProvider, so the provider is registered before BC_PROVIDER_NAME is used. Both
 * constructors set the same final signedData field, which the other two methods read.
 */
package gov.garnomex.mmdskd.verifier;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.util.Store;

public class PKCS7Verifier extends UsingBCProvider {

    private final CMSSignedData signedData;
    
    public PKCS7Verifier (final byte[] pkcs7Data) throws CMSException {
        signedData = new CMSSignedData (pkcs7Data);
    }
    
    public PKCS7Verifier (final CMSSignedData signedData) {
        this.signedData = signedData;
    }
    
    public byte[] getSignedDataFromPKCS7 () {

        // The encapsulated content is cast to byte[], so this relies on the content object being
        // held as a byte array.
        return (byte[]) signedData.getSignedContent().getContent();
    }
    
    public boolean pkcs7Verify () throws CertificateException, OperatorCreationException, CMSException, 
    OCSPException, OperatorException, IOException, CertificateEncodingException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // verified starts true and is only ever ANDed, so one failing signer makes the result
        // false while the loop still checks the rest.
        boolean verified = true;
        Store store = signedData.getCertificates();
        SignerInformationStore signers = signedData.getSignerInfos();
        Collection signerCollection =  signers.getSigners();
        Iterator signerIterator = signerCollection.iterator();
        while(signerIterator.hasNext()) {
            SignerInformation signer = (SignerInformation)signerIterator.next();
            Collection certCollection = store.getMatches(signer.getSID());
            Iterator certIterator = certCollection.iterator();
            // A signer with no matching certificate ends the whole check at once with false.
            if(!certIterator.hasNext()) {
                return false;
            }
            X509CertificateHolder certHolder = (X509CertificateHolder) certIterator.next(); //只取第一张匹配的证书
            X509Certificate  crt = new JcaX509CertificateConverter().getCertificate(certHolder);
            try {
                // A null response or any listed exception counts as an OCSP failure, but the
                // signature below is still verified.
                if(OCSPVerifier.getOCSPResp(crt) == null) {
                    verified &= false;
                }
            } catch (IOException | KeyManagementException | KeyStoreException | NoSuchAlgorithmException 
            		| CertificateException | OCSPException | OperatorException e) {
                verified &= false;
            }
 
            // The signature is checked against the public key of the matched certificate, using
            // the registered Bouncy Castle provider.
            if(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC_PROVIDER_NAME).build(crt.getPublicKey()))){
                verified &= true;
            } else {
                verified &= false;
            }
            
        }
        // With zero signers the loop never runs and verified stays true; the isEmpty test turns
        // that case into false.
        return verified && !signerCollection.isEmpty();
    }
}
