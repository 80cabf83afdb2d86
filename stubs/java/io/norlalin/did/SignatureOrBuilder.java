// Part of the stand-in for the DID protobuf messages (io.norlalin.did, not on Maven Central): the read side
// of Signature.
package io.norlalin.did;

import com.google.protobuf.MessageOrBuilder;

public interface SignatureOrBuilder extends MessageOrBuilder {
    String getType();

    String getIssuer();

    String getHash();
}
