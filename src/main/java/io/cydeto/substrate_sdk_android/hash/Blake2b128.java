/*
 * A MessageDigest that computes BLAKE2b with a 128-bit, 16-byte output through Bouncy Castle, and
 * supports cloning.
 */
package io.cydeto.substrate_sdk_android.hash;

import org.bouncycastle.crypto.digests.Blake2bDigest;
import org.bouncycastle.jcajce.provider.digest.BCMessageDigest;

public class Blake2b128 extends BCMessageDigest implements Cloneable {

    public Blake2b128() {
        super(new Blake2bDigest(128));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Blake2b128 d = (Blake2b128) super.clone();
        // super.clone() copies fields shallowly, so without this the copy would share running hash
        // state with the original.
        d.digest = new Blake2bDigest((Blake2bDigest) this.digest);
        return d;
    }
}
