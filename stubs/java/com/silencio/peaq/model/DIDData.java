// Stand-in for the Peaq SDK's DIDData (not on Maven Central): one status event of a DID extrinsic; inBlock
// is the hash of the block that took it, error says why it was refused.
package com.silencio.peaq.model;

public class DIDData {
    private final String inBlock;
    private final String error;

    public DIDData(String inBlock, String error) {
        this.inBlock = inBlock;
        this.error = error;
    }

    public String getInBlock() {
        return inBlock;
    }

    public String getError() {
        return error;
    }
}
