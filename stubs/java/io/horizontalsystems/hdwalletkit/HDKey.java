// Stand-in for hdwalletkit's HDKey (not on Maven Central): one BIP32 key (public key, private key if
// known, chain code, depth).
package io.horizontalsystems.hdwalletkit;

import java.math.BigInteger;
import org.web3j.crypto.Hash;

public final class HDKey {
    /** The public key. */
    public final ECKey a;
    /** The private key, null for a key derived from a public key. */
    public final BigInteger c;
    /** The chain code. */
    public final byte[] e;
    /** The depth: 0 for the master key. */
    public final int i;

    /** A public-only key. parent and childNumber are the call form's; this stand-in does not keep them. */
    public HDKey(byte[] publicKey, byte[] chainCode, HDKey parent, int depth, int childNumber) {
        a = new ECKey(publicKey);
        c = null;
        e = chainCode.clone();
        i = depth;
    }

    /** A private key. parent, childNumber and hardened are the call form's; this stand-in does not keep them. */
    public HDKey(BigInteger privateKey, byte[] chainCode, HDKey parent, int depth, int childNumber, boolean hardened) {
        a = new ECKey(privateKey);
        c = privateKey;
        e = chainCode.clone();
        i = depth;
    }

    /** The key's fingerprint: the first four bytes of HASH160 of the compressed public key. */
    public int a() {
        byte[] hash = Hash.sha256hash160(a.a());
        return ((hash[0] & 0xff) << 24) | ((hash[1] & 0xff) << 16) | ((hash[2] & 0xff) << 8) | (hash[3] & 0xff);
    }
}
