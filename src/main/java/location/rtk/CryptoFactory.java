/*
 * A shared factory that makes a new CryptoProvider on each call, built from the scheme's RSA
 * public key.
 */
package location.rtk;

public class CryptoFactory {
    private static final CryptoFactory instance = new CryptoFactory();

    public static CryptoFactory getInstance() {
        return instance;
    }

    public CryptoProvider getProvider(CryptoScheme scheme) {
        return new CryptoProvider(scheme.publicKey);
    }
}
