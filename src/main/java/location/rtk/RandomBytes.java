/*
 * Returns n bytes from one shared SecureRandom; n must not be negative.
 */
package location.rtk;

import java.security.SecureRandom;

public class RandomBytes {
    private static final SecureRandom random = new SecureRandom();

    public static byte[] generate(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }
}
