// Stand-in for the DID protobuf message Service (io.norlalin.did, not on Maven Central): a service entry of a
// DID document. Fields: id = 1, type = 2, service_endpoint = 3, data = 4.
package io.norlalin.did;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;
import java.util.Objects;

public final class Service extends DidMessage implements ServiceOrBuilder {
    private static final Service DEFAULT = newBuilder().build();

    private final String id;
    private final String type;
    private final String serviceEndpoint;
    private final String data;

    private Service(Builder builder) {
        id = builder.id;
        type = builder.type;
        serviceEndpoint = builder.serviceEndpoint;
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
    public String getServiceEndpoint() {
        return serviceEndpoint;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        writeString(out, 1, id);
        writeString(out, 2, type);
        writeString(out, 3, serviceEndpoint);
        writeString(out, 4, data);
    }

    public static Service parseFrom(byte[] bytes) throws IOException {
        CodedInputStream in = CodedInputStream.newInstance(bytes);
        Builder builder = newBuilder();
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            switch (tag) {
                case 10: builder.setId(in.readStringRequireUtf8()); break;
                case 18: builder.setType(in.readStringRequireUtf8()); break;
                case 26: builder.setServiceEndpoint(in.readStringRequireUtf8()); break;
                case 34: builder.setData(in.readStringRequireUtf8()); break;
                default: in.skipField(tag);
            }
        }
        return builder.build();
    }

    public static final class Builder {
        private String id = "";
        private String type = "";
        private String serviceEndpoint = "";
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

        public Builder setServiceEndpoint(String value) {
            serviceEndpoint = Objects.requireNonNull(value);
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
