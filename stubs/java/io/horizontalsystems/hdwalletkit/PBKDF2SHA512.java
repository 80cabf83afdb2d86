// Stand-in for hdwalletkit's PBKDF2SHA512 (not on Maven Central): one block of PBKDF2-HMAC-SHA512 with
// BIP39's 2048 iterations, computed with BouncyCastle.
package io.horizontalsystems.hdwalletkit;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

public final class PBKDF2SHA512 {
    private static final int ITERATIONS = 2048;

    private PBKDF2SHA512() {
    }

    /** Block number {@code block} (from 1) of the derived key: 64 bytes. Both strings are NFKD-normalized. */
    public static byte[] a(String password, int block, String salt) {
        HMac mac = new HMac(new SHA512Digest());
        mac.init(new KeyParameter(Normalizer.normalize(password, Normalizer.Form.NFKD).getBytes(StandardCharsets.UTF_8)));
        byte[] saltBytes = Normalizer.normalize(salt, Normalizer.Form.NFKD).getBytes(StandardCharsets.UTF_8);
        mac.update(saltBytes, 0, saltBytes.length);
        mac.update((byte) (block >>> 24));
        mac.update((byte) (block >>> 16));
        mac.update((byte) (block >>> 8));
        mac.update((byte) block);
        byte[] u = new byte[mac.getMacSize()];
        mac.doFinal(u, 0);
        byte[] result = u.clone();
        for (int round = 1; round < ITERATIONS; round++) {
            mac.update(u, 0, u.length);
            mac.doFinal(u, 0);
            for (int i = 0; i < result.length; i++) {
                result[i] ^= u[i];
            }
        }
        return result;
    }
}
