// Stand-in for hdwalletkit's Mnemonic (not on Maven Central): BIP39 entropy strengths, bit helper and
// the mnemonic errors.
package io.horizontalsystems.hdwalletkit;

public final class Mnemonic {
    private Mnemonic() {
    }

    public enum EntropyStrength {
        Default(128), Low(160), Medium(192), High(224), VeryHigh(256);

        /** Entropy size in bits. */
        public final int o;

        EntropyStrength(int bits) {
            o = bits;
        }
    }

    /** The bits of data, most significant bit of each byte first. */
    public static boolean[] a(byte[] data) {
        boolean[] bits = new boolean[data.length * 8];
        for (int i = 0; i < bits.length; i++) {
            bits[i] = (data[i / 8] & (0x80 >>> (i % 8))) != 0;
        }
        return bits;
    }

    public static class InvalidMnemonicCountException extends Exception {
        public InvalidMnemonicCountException(String message) {
            super(message);
        }
    }

    public static class InvalidMnemonicKeyException extends Exception {
        public InvalidMnemonicKeyException(String message) {
            super(message);
        }
    }

    public static class ChecksumException extends Exception {
        public ChecksumException(String message) {
            super(message);
        }
    }
}
