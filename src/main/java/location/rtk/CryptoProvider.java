/*
 * Encrypts with an RSA public key given as Base64 X.509 text in PKCS#1 mode; any failure,
 * including a key that does not decode, returns null.
 */
package location.rtk;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CryptoProvider {
    private final String publicKey;

    public CryptoProvider(String publicKey) {
        this.publicKey = publicKey;
    }

    public byte[] encrypt(byte[] data, byte[] key) {
        try {
            PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Codec.decode(publicKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pub);
            // RSA buffers the bytes passed to update, so a single block holding key followed by
            // data is encrypted, and the two together must fit in one block.
            cipher.update(key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
