// Stand-in for the DID protobuf message Signature (io.norlalin.did, not on Maven Central): the signature over
// a DID document. Fields: type = 1, issuer = 2, hash = 3. Nothing in the app signs a document, so only the
// empty default exists.
package io.norlalin.did;

import com.google.protobuf.CodedOutputStream;

public final class Signature extends DidMessage implements SignatureOrBuilder {
    private static final Signature DEFAULT = new Signature();

    private Signature() {
    }

    public static Signature getDefaultInstance() {
        return DEFAULT;
    }

    @Override
    public String getType() {
        return "";
    }

    @Override
    public String getIssuer() {
        return "";
    }

    @Override
    public String getHash() {
        return "";
    }

    @Override
    void writeTo(CodedOutputStream out) {
    }
}
