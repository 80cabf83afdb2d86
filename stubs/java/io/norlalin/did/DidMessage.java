// Part of the stand-in for the DID protobuf messages (io.norlalin.did, not on Maven Central): what the four
// messages share. Fields are written with CodedOutputStream; the MessageOrBuilder reflection methods read a
// DynamicMessage parsed from the message's own bytes, described by the descriptor built here.
package io.norlalin.did;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.UnknownFieldSet;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Gives the four DID message classes their serialization and read-only reflection. Subclasses
 * write their fields in writeTo, and toByteArray collects those bytes. Each reflection call parses
 * the bytes again into a DynamicMessage, using the descriptor that buildFile makes once. Generated
 * protobuf classes implement Message and compare by field values. This stub implements only
 * MessageOrBuilder and does not override equals or hashCode, so two messages with the same fields
 * compare unequal.
 */
abstract class DidMessage implements MessageOrBuilder {
    private static final Descriptors.FileDescriptor FILE = buildFile();

    abstract void writeTo(CodedOutputStream out) throws IOException;

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            writeTo(out);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void writeString(CodedOutputStream out, int field, String value) throws IOException {
        // proto3: an empty string is the default and is not written
        if (!value.isEmpty()) {
            out.writeString(field, value);
        }
    }

    static void writeMessage(CodedOutputStream out, int field, DidMessage value) throws IOException {
        out.writeByteArray(field, value.toByteArray());
    }

    private DynamicMessage dynamic() {
        try {
            return DynamicMessage.parseFrom(getDescriptorForType(), toByteArray());
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Descriptors.Descriptor getDescriptorForType() {
        return FILE.findMessageTypeByName(getClass().getSimpleName());
    }

    @Override
    public Message getDefaultInstanceForType() {
        return DynamicMessage.getDefaultInstance(getDescriptorForType());
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public List<String> findInitializationErrors() {
        return Collections.emptyList();
    }

    @Override
    public String getInitializationErrorString() {
        return "";
    }

    @Override
    public Map<Descriptors.FieldDescriptor, Object> getAllFields() {
        return dynamic().getAllFields();
    }

    @Override
    public boolean hasOneof(Descriptors.OneofDescriptor oneof) {
        return dynamic().hasOneof(oneof);
    }

    @Override
    public Descriptors.FieldDescriptor getOneofFieldDescriptor(Descriptors.OneofDescriptor oneof) {
        return dynamic().getOneofFieldDescriptor(oneof);
    }

    @Override
    public boolean hasField(Descriptors.FieldDescriptor field) {
        return dynamic().hasField(field);
    }

    @Override
    public Object getField(Descriptors.FieldDescriptor field) {
        return dynamic().getField(field);
    }

    @Override
    public int getRepeatedFieldCount(Descriptors.FieldDescriptor field) {
        return dynamic().getRepeatedFieldCount(field);
    }

    @Override
    public Object getRepeatedField(Descriptors.FieldDescriptor field, int index) {
        return dynamic().getRepeatedField(field, index);
    }

    @Override
    public UnknownFieldSet getUnknownFields() {
        return dynamic().getUnknownFields();
    }

    @Override
    public String toString() {
        return dynamic().toString();
    }

    private static Descriptors.FileDescriptor buildFile() {
        FileDescriptorProto file = FileDescriptorProto.newBuilder()
                .setName("did.proto").setPackage("did").setSyntax("proto3")
                .addMessageType(DescriptorProto.newBuilder().setName("VerificationMethod")
                        .addField(field("id", 1, null, false))
                        .addField(field("type", 2, null, false))
                        .addField(field("controller", 3, null, false))
                        .addField(field("public_key_multibase", 4, null, false)))
                .addMessageType(DescriptorProto.newBuilder().setName("Service")
                        .addField(field("id", 1, null, false))
                        .addField(field("type", 2, null, false))
                        .addField(field("data", 4, null, false)))
                .addMessageType(DescriptorProto.newBuilder().setName("Signature")
                        .addField(field("type", 1, null, false))
                        .addField(field("issuer", 2, null, false))
                        .addField(field("hash", 3, null, false)))
                .addMessageType(DescriptorProto.newBuilder().setName("Document")
                        .addField(field("id", 1, null, false))
                        .addField(field("controller", 2, null, false))
                        .addField(field("verification_methods", 3, "VerificationMethod", true))
                        .addField(field("signature", 4, "Signature", false))
                        .addField(field("services", 5, "Service", true))
                        .addField(field("authentications", 6, null, true)))
                .build();
        try {
            return Descriptors.FileDescriptor.buildFrom(file, new Descriptors.FileDescriptor[0]);
        } catch (Descriptors.DescriptorValidationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A string field when messageType is null, else a field of that message type. */
    private static FieldDescriptorProto field(String name, int number, String messageType, boolean repeated) {
        FieldDescriptorProto.Builder field = FieldDescriptorProto.newBuilder().setName(name).setNumber(number)
                .setLabel(repeated ? FieldDescriptorProto.Label.LABEL_REPEATED : FieldDescriptorProto.Label.LABEL_OPTIONAL);
        if (messageType == null) {
            field.setType(FieldDescriptorProto.Type.TYPE_STRING);
        } else {
            field.setType(FieldDescriptorProto.Type.TYPE_MESSAGE).setTypeName(".did." + messageType);
        }
        return field.build();
    }
}
