/*
 * Registers the Bouncy Castle provider with the JCA in a static initializer, which runs when the
 * class is first initialised. It adds the provider only if none with that name is already
 * installed, so subclasses can request algorithms by BC_PROVIDER_NAME.
 */
package gov.garnomex.mmdskd.verifier;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class UsingBCProvider {

    protected static final Provider BC_PROVIDER = new BouncyCastleProvider();
    protected static final String BC_PROVIDER_NAME = BC_PROVIDER.getName();
    
    static {
        Provider bcProvider = Security.getProvider(BC_PROVIDER_NAME);
        if (bcProvider == null) {
            Security.addProvider(BC_PROVIDER);
        }
    }
}
