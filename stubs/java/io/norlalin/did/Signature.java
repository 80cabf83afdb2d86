// Stand-in for the DID protobuf message Signature (io.norlalin.did, not on Maven Central): the signature over
// a DID document. Fields: type = 1, issuer = 2, hash = 3.
package io.norlalin.did;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;
import java.util.Objects;

public final class Signature extends DidMessage implements SignatureOrBuilder {
    private static final Signature DEFAULT = newBuilder().build();

    private final String type;
    private final String issuer;
    private final String hash;

    private Signature(Builder builder) {
        type = builder.type;
        issuer = builder.issuer;
        hash = builder.hash;
    }

    public static Signature getDefaultInstance() {
        return DEFAULT;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getIssuer() {
        return issuer;
    }

    @Override
    public String getHash() {
        return hash;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        writeString(out, 1, type);
        writeString(out, 2, issuer);
        writeString(out, 3, hash);
    }

    public static Signature parseFrom(byte[] data) throws IOException {
        CodedInputStream in = CodedInputStream.newInstance(data);
        Builder builder = newBuilder();
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            switch (tag) {
                case 10: builder.setType(in.readStringRequireUtf8()); break;
                case 18: builder.setIssuer(in.readStringRequireUtf8()); break;
                case 26: builder.setHash(in.readStringRequireUtf8()); break;
                default: in.skipField(tag);
            }
        }
        return builder.build();
    }

    public static final class Builder {
        private String type = "";
        private String issuer = "";
        private String hash = "";

        private Builder() {
        }

        public Builder setType(String value) {
            type = Objects.requireNonNull(value);
            return this;
        }

        public Builder setIssuer(String value) {
            issuer = Objects.requireNonNull(value);
            return this;
        }

        public Builder setHash(String value) {
            hash = Objects.requireNonNull(value);
            return this;
        }

        public Signature build() {
            return new Signature(this);
        }
    }
}
