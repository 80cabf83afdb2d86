// Stand-in for the DID protobuf message VerificationMethod (io.norlalin.did, not on Maven Central): a key that
// can act for the DID. Fields: id = 1, type = 2, controller = 3, public_key_multibase = 4.
package io.norlalin.did;

import com.google.protobuf.CodedOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * An immutable VerificationMethod built from its Builder, with every field defaulting to an empty
 * string. writeTo emits fields 1 to 4 in order and leaves out any empty one, as proto3 does.
 */
public final class VerificationMethod extends DidMessage implements VerificationMethodOrBuilder {
    private static final VerificationMethod DEFAULT = newBuilder().build();

    private final String id;
    private final String type;
    private final String controller;
    private final String publicKeyMultibase;

    private VerificationMethod(Builder builder) {
        id = builder.id;
        type = builder.type;
        controller = builder.controller;
        publicKeyMultibase = builder.publicKeyMultibase;
    }

    public static VerificationMethod getDefaultInstance() {
        return DEFAULT;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getController() {
        return controller;
    }

    @Override
    public String getPublicKeyMultibase() {
        return publicKeyMultibase;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        writeString(out, 1, id);
        writeString(out, 2, type);
        writeString(out, 3, controller);
        writeString(out, 4, publicKeyMultibase);
    }

    public static final class Builder {
        private String id = "";
        private String type = "";
        private String controller = "";
        private String publicKeyMultibase = "";

        private Builder() {
        }

        public Builder setId(String value) {
            id = Objects.requireNonNull(value);
            return this;
        }

        public Builder setType(String value) {
            type = Objects.requireNonNull(value);
            return this;
        }

        public Builder setController(String value) {
            controller = Objects.requireNonNull(value);
            return this;
        }

        public Builder setPublicKeyMultibase(String value) {
            publicKeyMultibase = Objects.requireNonNull(value);
            return this;
        }

        public VerificationMethod build() {
            return new VerificationMethod(this);
        }
    }
}
