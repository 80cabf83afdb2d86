// Stand-in for hdwalletkit's CantDeriveNonHardened (not on Maven Central): non-hardened derivation asked
// on a curve that has none.
package io.horizontalsystems.hdwalletkit;

public class CantDeriveNonHardened extends RuntimeException {
    public CantDeriveNonHardened() {
        super("Non-hardened derivation is not possible on this curve");
    }
}
