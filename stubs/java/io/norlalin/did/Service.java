// Stand-in for the DID protobuf message Service (io.norlalin.did, not on Maven Central): a service entry of a
// DID document. Fields: id = 1, type = 2, data = 4.
package io.norlalin.did;

import com.google.protobuf.CodedOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * An immutable Service built from its Builder. writeTo skips empty strings, so a default Service
 * serializes to no bytes.
 */
public final class Service extends DidMessage implements ServiceOrBuilder {
    private static final Service DEFAULT = newBuilder().build();

    private final String id;
    private final String type;
    private final String data;

    private Service(Builder builder) {
        id = builder.id;
        type = builder.type;
        data = builder.data;
    }

    public static Service getDefaultInstance() {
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
    public String getData() {
        return data;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        writeString(out, 1, id);
        writeString(out, 2, type);
        writeString(out, 4, data);
    }

    public static final class Builder {
        private String id = "";
        private String type = "";
        private String data = "";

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

        public Builder setData(String value) {
            data = Objects.requireNonNull(value);
            return this;
        }

        public Service build() {
            return new Service(this);
        }
    }
}
