// Stand-in for hdwalletkit's ECKey (not on Maven Central): a secp256k1 public key, with the curve
// parameters web3j signs with.
package io.horizontalsystems.hdwalletkit;

import java.math.BigInteger;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.web3j.crypto.Sign;

public final class ECKey {
    public static final ECDomainParameters ecParams = new ECDomainParameters(Sign.CURVE_PARAMS);

    private final byte[] compressed;

    ECKey(BigInteger privateKey) {
        compressed = Sign.publicPointFromPrivate(privateKey).getEncoded(true);
    }

    ECKey(byte[] publicKey) {
        compressed = ecParams.getCurve().decodePoint(publicKey).getEncoded(true);
    }

    /** The public key, compressed: 33 bytes. */
    public byte[] a() {
        return compressed.clone();
    }
}
