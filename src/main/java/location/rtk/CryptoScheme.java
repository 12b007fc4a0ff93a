/*
 * Pairs each encryption scheme with the RSA public key it uses; CryptoFactory passes that key to a
 * new CryptoProvider.
 */
package location.rtk;

public enum CryptoScheme {
    // the CORS service's RSA public key (X.509, Base64)
    CORSSDK("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDscMKmnMHsxvzUWA4RVkZoP4v5i8qvHENWVSSf3tMraUa6FUm57JUvJmQPa5vigRrbsW+tlywq3ChvS8PYIgBncguY2wnlk5wKDpVUhTy33zBLERIyl0jeFX3OiSrns0BePoRNRuVhVVgP+/KFH3/Q0yBzipWhHiRghd5jVTCR+QIDAQAB");

    public final String publicKey;

    CryptoScheme(String publicKey) {
        this.publicKey = publicKey;
    }
}
