// Stand-in for hdwalletkit's HDDerivationException (not on Maven Central): a BIP32 child key that can't be used.
package io.horizontalsystems.hdwalletkit;

public class HDDerivationException extends RuntimeException {
    public HDDerivationException(String message) {
        super(message);
    }
}
