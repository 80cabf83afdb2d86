// Stand-in for the DID protobuf message Document (io.norlalin.did, not on Maven Central), as
// DocumentOrBuilder describes it. Fields: id = 1, controller = 2, verification_methods = 3, signature = 4,
// services = 5, authentications = 6.
package io.norlalin.did;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * An immutable DID document. build copies the Builder's three lists into unmodifiable lists, so
 * later changes to the builder do not reach a built Document. writeTo emits fields 1, 2, 3, 5 and
 * 6 in that order.
 */
public final class Document extends DidMessage implements DocumentOrBuilder {
    private final String id;
    private final String controller;
    private final List<VerificationMethod> verificationMethods;
    private final List<Service> services;
    private final List<String> authentications;

    private Document(Builder builder) {
        id = builder.id;
        controller = builder.controller;
        verificationMethods = Collections.unmodifiableList(new ArrayList<>(builder.verificationMethods));
        services = Collections.unmodifiableList(new ArrayList<>(builder.services));
        authentications = Collections.unmodifiableList(new ArrayList<>(builder.authentications));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public ByteString getIdBytes() {
        return ByteString.copyFromUtf8(id);
    }

    @Override
    public String getController() {
        return controller;
    }

    @Override
    public ByteString getControllerBytes() {
        return ByteString.copyFromUtf8(controller);
    }

    @Override
    public VerificationMethod getVerificationMethods(int i) {
        return verificationMethods.get(i);
    }

    @Override
    public int getVerificationMethodsCount() {
        return verificationMethods.size();
    }

    @Override
    public List<VerificationMethod> getVerificationMethodsList() {
        return verificationMethods;
    }

    @Override
    public VerificationMethodOrBuilder getVerificationMethodsOrBuilder(int i) {
        return verificationMethods.get(i);
    }

    @Override
    public List<? extends VerificationMethodOrBuilder> getVerificationMethodsOrBuilderList() {
        return verificationMethods;
    }

    /**
     * Unlike a generated message, this stub has no way to set a signature. hasSignature is always
     * false, getSignature always gives the empty default, and writeTo never writes field 4.
     */
    @Override
    public boolean hasSignature() {
        return false;
    }

    @Override
    public Signature getSignature() {
        return Signature.getDefaultInstance();
    }

    @Override
    public SignatureOrBuilder getSignatureOrBuilder() {
        return getSignature();
    }

    @Override
    public Service getServices(int i) {
        return services.get(i);
    }

    @Override
    public int getServicesCount() {
        return services.size();
    }

    @Override
    public List<Service> getServicesList() {
        return services;
    }

    @Override
    public ServiceOrBuilder getServicesOrBuilder(int i) {
        return services.get(i);
    }

    @Override
    public List<? extends ServiceOrBuilder> getServicesOrBuilderList() {
        return services;
    }

    @Override
    public String getAuthentications(int i) {
        return authentications.get(i);
    }

    @Override
    public ByteString getAuthenticationsBytes(int i) {
        return ByteString.copyFromUtf8(authentications.get(i));
    }

    @Override
    public int getAuthenticationsCount() {
        return authentications.size();
    }

    @Override
    public List<String> getAuthenticationsList() {
        return authentications;
    }

    @Override
    void writeTo(CodedOutputStream out) throws IOException {
        writeString(out, 1, id);
        writeString(out, 2, controller);
        for (VerificationMethod method : verificationMethods) {
            writeMessage(out, 3, method);
        }
        for (Service service : services) {
            writeMessage(out, 5, service);
        }
        for (String authentication : authentications) {
            out.writeString(6, authentication);
        }
    }

    public static final class Builder {
        private String id = "";
        private String controller = "";
        private final List<VerificationMethod> verificationMethods = new ArrayList<>();
        private final List<Service> services = new ArrayList<>();
        private final List<String> authentications = new ArrayList<>();

        private Builder() {
        }

        public Builder setId(String value) {
            id = Objects.requireNonNull(value);
            return this;
        }

        public Builder setController(String value) {
            controller = Objects.requireNonNull(value);
            return this;
        }

        public Builder addVerificationMethods(VerificationMethod value) {
            verificationMethods.add(Objects.requireNonNull(value));
            return this;
        }

        public Builder addServices(Service value) {
            services.add(Objects.requireNonNull(value));
            return this;
        }

        public Builder addAuthentications(String value) {
            authentications.add(Objects.requireNonNull(value));
            return this;
        }

        public Document build() {
            return new Document(this);
        }
    }
}
