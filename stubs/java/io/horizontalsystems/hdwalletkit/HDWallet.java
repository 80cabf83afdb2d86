// Stand-in for hdwalletkit's HDWallet (not on Maven Central): a BIP44 Ethereum wallet of a seed
// (purpose 44, coin type 60).
package io.horizontalsystems.hdwalletkit;

public final class HDWallet {
    /** BIP44 purpose. */
    public final int a = 44;
    /** The keychain of the seed. */
    public final HDKeychain b;
    /** BIP44 coin type: Ethereum. */
    public final int c = 60;

    public HDWallet(byte[] seed) {
        b = new HDKeychain(seed);
    }
}
