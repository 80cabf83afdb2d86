// Part of the stand-in for the DID protobuf messages (io.norlalin.did, not on Maven Central): the read side
// of VerificationMethod.
package io.norlalin.did;

import com.google.protobuf.MessageOrBuilder;

public interface VerificationMethodOrBuilder extends MessageOrBuilder {
    String getId();

    String getType();

    String getController();

    String getPublicKeyMultibase();
}
