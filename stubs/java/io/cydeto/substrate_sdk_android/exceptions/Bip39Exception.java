// Stand-in for the substrate SDK's Bip39Exception (not on Maven Central): a mnemonic that is not valid BIP39.
package io.cydeto.substrate_sdk_android.exceptions;

public class Bip39Exception extends Exception {
    public Bip39Exception(String message) {
        super(message);
    }
}
