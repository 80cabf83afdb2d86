// Stand-in for hdwalletkit's HDKeychain (not on Maven Central): the BIP32 master key of a seed, made by
// web3j's Bip32ECKeyPair, on secp256k1.
package io.horizontalsystems.hdwalletkit;

import org.web3j.crypto.Bip32ECKeyPair;

public final class HDKeychain {
    /** The master key. */
    public final HDKey a;
    /** The curve the keys are on. */
    public final Curve b = Curve.Secp256K1.INSTANCE;

    public HDKeychain(byte[] seed) {
        Bip32ECKeyPair master = Bip32ECKeyPair.generateKeyPair(seed);
        a = new HDKey(master.getPrivateKey(), master.getChainCode(), null, 0, 0, false);
    }
}
