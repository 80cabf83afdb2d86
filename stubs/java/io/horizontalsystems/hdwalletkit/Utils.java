// Stand-in for hdwalletkit's Utils (not on Maven Central): the HMAC-SHA512 used by BIP32, from web3j.
package io.horizontalsystems.hdwalletkit;

import org.web3j.crypto.Hash;

public final class Utils {
    private Utils() {
    }

    /** HMAC-SHA512 of data under key. */
    public static byte[] a(byte[] key, byte[] data) {
        return Hash.hmacSha512(key, data);
    }
}
