// Part of the stand-in for the DID protobuf messages (io.norlalin.did, not on Maven Central): the read side
// of Service.
package io.norlalin.did;

import com.google.protobuf.MessageOrBuilder;

public interface ServiceOrBuilder extends MessageOrBuilder {
    String getId();

    String getType();

    String getData();
}
