// The library's example: prints the signed content of the PKCS#7 file named by its argument, then whether it verifies.
import java.nio.file.Files;
import java.nio.file.Paths;

import gov.garnomex.mmdskd.verifier.PKCS7Verifier;

public class Verify {

    public static void main (String[] args) throws Exception {
        PKCS7Verifier verifier = new PKCS7Verifier(Files.readAllBytes(Paths.get(args[0])));
        System.out.println(new String(verifier.getSignedDataFromPKCS7(), "UTF-8"));
        System.out.println("verified: " + verifier.pkcs7Verify());
    }
}
