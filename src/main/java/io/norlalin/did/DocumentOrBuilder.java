/*
 * A read-only accessor view of a protobuf document message, holding an id, a controller, repeated
 * authentication strings, verification methods and services, and an optional signature.
 */
package io.norlalin.did;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface DocumentOrBuilder extends MessageOrBuilder {
    /**
     * Indexed getters take i from 0 to the matching count minus one.
     */
    String getAuthentications(int i);

    /**
     * Gives the same string as its UTF-8 bytes.
     */
    ByteString getAuthenticationsBytes(int i);

    int getAuthenticationsCount();

    List<String> getAuthenticationsList();

    String getController();

    ByteString getControllerBytes();

    String getId();

    ByteString getIdBytes();

    Service getServices(int i);

    int getServicesCount();

    List<Service> getServicesList();

    ServiceOrBuilder getServicesOrBuilder(int i);

    List<? extends ServiceOrBuilder> getServicesOrBuilderList();

    Signature getSignature();

    SignatureOrBuilder getSignatureOrBuilder();

    VerificationMethod getVerificationMethods(int i);

    int getVerificationMethodsCount();

    List<VerificationMethod> getVerificationMethodsList();

    VerificationMethodOrBuilder getVerificationMethodsOrBuilder(int i);

    List<? extends VerificationMethodOrBuilder> getVerificationMethodsOrBuilderList();

    /**
     * Reports whether the signature message field has been set.
     */
    boolean hasSignature();
}
