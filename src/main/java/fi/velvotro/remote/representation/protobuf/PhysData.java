package fi.velvotro.remote.representation.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class PhysData {
    private PhysData() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public interface PbUserBirthdayOrBuilder extends MessageLiteOrBuilder {

        boolean hasValue();

        Types.PbDate getValue();

        boolean hasLastModified();

        Types.PbSystemDateTime getLastModified();
    }

    /**
     * Protobuf type {@code PbUserBirthday}
     */
    public static final class PbUserBirthday extends
            GeneratedMessageLite<PbUserBirthday, PbUserBirthday.Builder> implements
            PbUserBirthdayOrBuilder {
        private static final PbUserBirthday DEFAULT_INSTANCE;
        public static final int VALUE_FIELD_NUMBER = 1;
        public static final int LAST_MODIFIED_FIELD_NUMBER = 2;
        private static volatile Parser<PbUserBirthday> PARSER;
        private int bitField0_;
        private Types.PbDate value_;
        private Types.PbSystemDateTime lastModified_;
        private byte memoizedIsInitialized = 2;

        static {
            PbUserBirthday defaultInstance = new PbUserBirthday();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(PbUserBirthday.class, defaultInstance);
        }

        private PbUserBirthday() {
        }

        public static PbUserBirthday getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static PbUserBirthday.Builder newBuilder() {
            return (PbUserBirthday.Builder) ((PbUserBirthday.Builder) DEFAULT_INSTANCE
                    .createBuilder());
        }

        public static PbUserBirthday.Builder newBuilder(PbUserBirthday prototype) {
            return (PbUserBirthday.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Parser<PbUserBirthday> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static PbUserBirthday parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return (PbUserBirthday) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserBirthday parseFrom(ByteString data,
                                               ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserBirthday) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PbUserBirthday parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return (PbUserBirthday) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserBirthday parseFrom(byte[] data,
                                               ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserBirthday) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PbUserBirthday parseFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserBirthday) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserBirthday parseFrom(InputStream input,
                                               ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserBirthday) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserBirthday parseDelimitedFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserBirthday) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE,
                    input);
        }

        public static PbUserBirthday parseDelimitedFrom(InputStream input,
                                                        ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserBirthday) GeneratedMessageLite
                    .parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserBirthday parseFrom(CodedInputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserBirthday) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserBirthday parseFrom(CodedInputStream input,
                                               ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserBirthday) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserBirthday parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return (PbUserBirthday) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserBirthday parseFrom(ByteBuffer data,
                                               ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserBirthday) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method,
                                          Object arg0,
                                          Object arg1) {
            switch (method) {
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"bitField0_", "value_", "lastModified_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                            "\u0001\u0002\0\u0001\u0001\u0002\u0002\0\0\u0002\u0001\u1509\0\u0002\u1509\u0001",
                            objects);
                case SET_MEMOIZED_IS_INITIALIZED:
                    this.memoizedIsInitialized = ((byte) (arg0 == null ? 0 : 1));
                    return null;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return this.memoizedIsInitialized;
                case NEW_MUTABLE_INSTANCE:
                    return new PbUserBirthday();
                case NEW_BUILDER:
                    return new PbUserBirthday.Builder();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<PbUserBirthday> parser = PARSER;
                    if (parser == null) {
                        synchronized (PbUserBirthday.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
            }
            throw new UnsupportedOperationException();
        }

        public boolean hasValue() {
            return (this.bitField0_ & 0x1) != 0;
        }

        public Types.PbDate getValue() {
            return this.value_ == null ? Types.PbDate.getDefaultInstance() : this.value_;
        }

        private void setValue(Types.PbDate date) {
            date.getClass();
            this.value_ = date;
            this.bitField0_ |= 0x1;
        }

        private void mergeValue(Types.PbDate date) {
            date.getClass();
            if ((this.value_ != null) && (this.value_ != Types.PbDate.getDefaultInstance())) {
                this.value_ = ((Types.PbDate) ((Types.PbDate.Builder) Types.PbDate
                        .newBuilder(this.value_)
                        .mergeFrom(date)).buildPartial());
            } else {
                this.value_ = date;
            }
            this.bitField0_ |= 0x1;
        }

        private void clearValue() {
            this.value_ = null;
            this.bitField0_ &= 0xFFFFFFFE;
        }

        public boolean hasLastModified() {
            return (this.bitField0_ & 0x2) != 0;
        }

        public Types.PbSystemDateTime getLastModified() {
            return this.lastModified_ == null ? Types.PbSystemDateTime.getDefaultInstance()
                    : this.lastModified_;
        }

        private void setLastModified(Types.PbSystemDateTime lastModified) {
            lastModified.getClass();
            this.lastModified_ = lastModified;
            this.bitField0_ |= 0x2;
        }

        private void mergeLastModified(Types.PbSystemDateTime lastModified) {
            lastModified.getClass();
            if ((this.lastModified_ != null) &&
                    (this.lastModified_ != Types.PbSystemDateTime.getDefaultInstance())) {
                this.lastModified_ = ((Types.PbSystemDateTime) ((Types.PbSystemDateTime.Builder) Types.PbSystemDateTime
                        .newBuilder(this.lastModified_)
                        .mergeFrom(lastModified)).buildPartial());
            } else {
                this.lastModified_ = lastModified;
            }
            this.bitField0_ |= 0x2;
        }

        private void clearLastModified() {
            this.lastModified_ = null;
            this.bitField0_ &= 0xFFFFFFFD;
        }

        /**
         * Protobuf type {@code PbUserBirthday}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<PbUserBirthday, PbUserBirthday.Builder> implements
                PbUserBirthdayOrBuilder {
            private Builder() {
                super(PbUserBirthday.DEFAULT_INSTANCE);
            }

            public boolean hasValue() {
                return ((PbUserBirthday) this.instance).hasValue();
            }

            public Types.PbDate getValue() {
                return ((PbUserBirthday) this.instance).getValue();
            }

            public PbUserBirthday.Builder setValue(Types.PbDate date) {
                copyOnWrite();
                ((PbUserBirthday) this.instance).setValue(date);
                return this;
            }

            public PbUserBirthday.Builder setValue(Types.PbDate.Builder builder) {
                copyOnWrite();
                ((PbUserBirthday) this.instance).setValue((Types.PbDate) builder.build());
                return this;
            }

            public PbUserBirthday.Builder mergeValue(Types.PbDate date) {
                copyOnWrite();
                ((PbUserBirthday) this.instance).mergeValue(date);
                return this;
            }

            public PbUserBirthday.Builder clearValue() {
                copyOnWrite();
                ((PbUserBirthday) this.instance).clearValue();
                return this;
            }

            public boolean hasLastModified() {
                return ((PbUserBirthday) this.instance).hasLastModified();
            }

            public Types.PbSystemDateTime getLastModified() {
                return ((PbUserBirthday) this.instance).getLastModified();
            }

            public PbUserBirthday.Builder setLastModified(Types.PbSystemDateTime lastModified) {
                copyOnWrite();
                ((PbUserBirthday) this.instance).setLastModified(lastModified);
                return this;
            }

            public PbUserBirthday.Builder setLastModified(Types.PbSystemDateTime.Builder builder) {
                copyOnWrite();
                ((PbUserBirthday) this.instance).setLastModified((Types.PbSystemDateTime) builder.build());
                return this;
            }

            public PbUserBirthday.Builder mergeLastModified(Types.PbSystemDateTime lastModified) {
                copyOnWrite();
                ((PbUserBirthday) this.instance).mergeLastModified(lastModified);
                return this;
            }

            public PbUserBirthday.Builder clearLastModified() {
                copyOnWrite();
                ((PbUserBirthday) this.instance).clearLastModified();
                return this;
            }
        }
    }

    public interface PbUserGenderOrBuilder extends MessageLiteOrBuilder {

        /**
         * required .PbUserGender.Gender value = 1;
         */
        boolean hasValue();

        /**
         * required .PbUserGender.Gender value = 1;
         */
        PbUserGender.Gender getValue();

        boolean hasLastModified();

        Types.PbSystemDateTime getLastModified();
    }

    /**
     * Protobuf type {@code PbUserGender}
     */
    public static final class PbUserGender extends
            GeneratedMessageLite<PbUserGender, PbUserGender.Builder> implements
            PbUserGenderOrBuilder {
        private static final PbUserGender DEFAULT_INSTANCE;
        public static final int VALUE_FIELD_NUMBER = 1;
        public static final int LAST_MODIFIED_FIELD_NUMBER = 2;
        private static volatile Parser<PbUserGender> PARSER;
        private int bitField0_;
        private int value_;
        private Types.PbSystemDateTime lastModified_;
        private byte memoizedIsInitialized = 2;

        static {
            PbUserGender defaultInstance = new PbUserGender();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(PbUserGender.class, defaultInstance);
        }

        private PbUserGender() {
            this.value_ = 1;
        }

        public static PbUserGender getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static PbUserGender.Builder newBuilder() {
            return (PbUserGender.Builder) ((PbUserGender.Builder) DEFAULT_INSTANCE
                    .createBuilder());
        }

        public static PbUserGender.Builder newBuilder(PbUserGender prototype) {
            return (PbUserGender.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Parser<PbUserGender> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static PbUserGender parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return (PbUserGender) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserGender parseFrom(ByteString data,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserGender) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PbUserGender parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return (PbUserGender) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserGender parseFrom(byte[] data,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserGender) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PbUserGender parseFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserGender) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserGender parseFrom(InputStream input,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserGender) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserGender parseDelimitedFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserGender) GeneratedMessageLite
                    .parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserGender parseDelimitedFrom(InputStream input,
                                                      ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserGender) GeneratedMessageLite
                    .parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserGender parseFrom(CodedInputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserGender) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserGender parseFrom(CodedInputStream input,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserGender) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserGender parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return (PbUserGender) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserGender parseFrom(ByteBuffer data,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserGender) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0,
                                          Object arg1) {
            switch (method) {
                case BUILD_MESSAGE_INFO:
                    Object[] objects = {"bitField0_", "value_", PbUserGender.Gender.internalGetVerifier(), "lastModified_"};

                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                            "\u0001\u0002\0\u0001\u0001\u0002\u0002\0\0\u0002\u0001\u150c\0\u0002\u1509\u0001", objects);
                case SET_MEMOIZED_IS_INITIALIZED:
                    this.memoizedIsInitialized = ((byte) (arg0 == null ? 0 : 1));
                    return null;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return Byte.valueOf(this.memoizedIsInitialized);
                case NEW_MUTABLE_INSTANCE:
                    return new PbUserGender();
                case NEW_BUILDER:
                    return new PbUserGender.Builder();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<PbUserGender> parser = PARSER;
                    if (parser == null) {
                        synchronized (PbUserGender.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
            }
            throw new UnsupportedOperationException();
        }

        public boolean hasValue() {
            return (this.bitField0_ & 0x1) != 0;
        }

        public Gender getValue() {
            Gender gender = Gender.forNumber(this.value_);
            return gender == null ? Gender.MALE : gender;
        }

        private void setValue(Gender gender) {
            this.value_ = gender.getNumber();
            this.bitField0_ |= 0x1;
        }

        private void clearValue() {
            this.bitField0_ &= 0xFFFFFFFE;
            this.value_ = 1;
        }

        public boolean hasLastModified() {
            return (this.bitField0_ & 0x2) != 0;
        }

        public Types.PbSystemDateTime getLastModified() {
            return this.lastModified_ == null ? Types.PbSystemDateTime.getDefaultInstance()
                    : this.lastModified_;
        }

        private void setLastModified(Types.PbSystemDateTime lastModified) {
            lastModified.getClass();
            this.lastModified_ = lastModified;
            this.bitField0_ |= 0x2;
        }

        private void mergeLastModified(Types.PbSystemDateTime lastModified) {
            lastModified.getClass();
            if ((this.lastModified_ != null) &&
                    (this.lastModified_ != Types.PbSystemDateTime.getDefaultInstance())) {
                this.lastModified_ = ((Types.PbSystemDateTime) ((Types.PbSystemDateTime.Builder) Types.PbSystemDateTime
                        .newBuilder(this.lastModified_)
                        .mergeFrom(lastModified)).buildPartial());
            } else {
                this.lastModified_ = lastModified;
            }
            this.bitField0_ |= 0x2;
        }

        private void clearLastModified() {
            this.lastModified_ = null;
            this.bitField0_ &= 0xFFFFFFFD;
        }

        /**
         * Protobuf enum {@code PbUserGender.Gender}
         */
        public enum Gender
                implements Internal.EnumLite {
            MALE(1),
            FEMALE(2);

            /**
             * <code>MALE = 1;</code>
             */
            public static final int MALE_VALUE = 1;
            /**
             * <code>FEMALE = 2;</code>
             */
            public static final int FEMALE_VALUE = 2;
            private static final Internal.EnumLiteMap<Gender> internalValueMap;
            private final int value;

            static {
                internalValueMap = (Internal.EnumLiteMap<Gender>) new Internal.EnumLiteMap<Gender>() {
                    public Gender findValueByNumber(int number) {
                        return Gender.forNumber(number);
                    }
                };
            }

            Gender(int value) {
                this.value = value;
            }

            @Deprecated
            public static Gender valueOf(int value) {
                return forNumber(value);
            }

            public static Gender forNumber(int value) {
                switch (value) {
                    case 1:
                        return MALE;
                    case 2:
                        return FEMALE;
                }
                return null;
            }

            public static Internal.EnumLiteMap<Gender> internalGetValueMap() {
                return internalValueMap;
            }

            public static Internal.EnumVerifier internalGetVerifier() {
                return GenderVerifier.INSTANCE;
            }

            public final int getNumber() {
                return this.value;
            }

            public static final class GenderVerifier
                    implements Internal.EnumVerifier {
                static final Internal.EnumVerifier INSTANCE = new GenderVerifier();

                private GenderVerifier() {
                }

                public boolean isInRange(int number) {
                    return PbUserGender.Gender.forNumber(number) != null;
                }
            }
        }

        /**
         * Protobuf type {@code PbUserGender}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<PbUserGender, PbUserGender.Builder> implements
                PbUserGenderOrBuilder {
            private Builder() {
                super(PbUserGender.DEFAULT_INSTANCE);
            }

            /**
             * required .PbUserGender.Gender value = 1;
             */
            public boolean hasValue() {
                return ((PbUserGender) this.instance).hasValue();
            }

            /**
             * required .PbUserGender.Gender value = 1;
             */
            public PbUserGender.Gender getValue() {
                return ((PbUserGender) this.instance).getValue();
            }

            /**
             * required .PbUserGender.Gender value = 1;
             */
            public PbUserGender.Builder setValue(PbUserGender.Gender gender) {
                copyOnWrite();
                ((PbUserGender) this.instance).setValue(gender);
                return this;
            }

            /**
             * required .PbUserGender.Gender value = 1;
             */
            public PbUserGender.Builder clearValue() {
                copyOnWrite();
                ((PbUserGender) this.instance).clearValue();
                return this;
            }

            public boolean hasLastModified() {
                return ((PbUserGender) this.instance).hasLastModified();
            }

            public Types.PbSystemDateTime getLastModified() {
                return ((PbUserGender) this.instance).getLastModified();
            }

            public PbUserGender.Builder setLastModified(Types.PbSystemDateTime lastModified) {
                copyOnWrite();
                ((PbUserGender) this.instance).setLastModified(lastModified);
                return this;
            }

            public PbUserGender.Builder setLastModified(Types.PbSystemDateTime.Builder builder) {
                copyOnWrite();
                ((PbUserGender) this.instance).setLastModified((Types.PbSystemDateTime) builder.build());
                return this;
            }

            public PbUserGender.Builder mergeLastModified(Types.PbSystemDateTime lastModified) {
                copyOnWrite();
                ((PbUserGender) this.instance).mergeLastModified(lastModified);
                return this;
            }

            public PbUserGender.Builder clearLastModified() {
                copyOnWrite();
                ((PbUserGender) this.instance).clearLastModified();
                return this;
            }
        }
    }

    public interface PbUserWeightOrBuilder extends MessageLiteOrBuilder {

        /**
         * required float value = 1;
         */
        boolean hasValue();

        /**
         * required float value = 1;
         */
        float getValue();

        boolean hasLastModified();

        Types.PbSystemDateTime getLastModified();

        /**
         * optional .PbUserWeight.WeightSettingSource setting_source = 3;
         */
        boolean hasSettingSource();

        /**
         * optional .PbUserWeight.WeightSettingSource setting_source = 3;
         */
        PbUserWeight.WeightSettingSource getSettingSource();
    }

    /**
     * Protobuf type {@code PbUserWeight}
     */
    public static final class PbUserWeight extends
            GeneratedMessageLite<PbUserWeight, PbUserWeight.Builder> implements
            PbUserWeightOrBuilder {
        private static final PbUserWeight DEFAULT_INSTANCE;
        public static final int VALUE_FIELD_NUMBER = 1;
        public static final int LAST_MODIFIED_FIELD_NUMBER = 2;
        public static final int SETTING_SOURCE_FIELD_NUMBER = 3;
        private static volatile Parser<PbUserWeight> PARSER;
        private int bitField0_;
        private float value_;
        private Types.PbSystemDateTime lastModified_;
        private int settingSource_;
        private byte memoizedIsInitialized = 2;

        static {
            PbUserWeight defaultInstance = new PbUserWeight();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite
                    .registerDefaultInstance(PbUserWeight.class, defaultInstance);
        }

        private PbUserWeight() {
        }

        public static PbUserWeight getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static PbUserWeight.Builder newBuilder() {
            return (PbUserWeight.Builder) ((PbUserWeight.Builder) DEFAULT_INSTANCE
                    .createBuilder());
        }

        public static PbUserWeight.Builder newBuilder(PbUserWeight prototype) {
            return (PbUserWeight.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Parser<PbUserWeight> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static PbUserWeight parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return (PbUserWeight) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserWeight parseFrom(ByteString data,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserWeight) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PbUserWeight parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return (PbUserWeight) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserWeight parseFrom(byte[] data,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserWeight) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PbUserWeight parseFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserWeight) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserWeight parseFrom(InputStream input,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserWeight) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserWeight parseDelimitedFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserWeight) GeneratedMessageLite
                    .parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserWeight parseDelimitedFrom(InputStream input,
                                                      ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserWeight) GeneratedMessageLite
                    .parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserWeight parseFrom(CodedInputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserWeight) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserWeight parseFrom(CodedInputStream input,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserWeight) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserWeight parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return (PbUserWeight) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserWeight parseFrom(ByteBuffer data,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserWeight) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0,
                                          Object arg1) {
            switch (method) {
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"bitField0_", "value_", "lastModified_", "settingSource_", PbUserWeight.WeightSettingSource.internalGetVerifier()};

                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                            "\u0001\u0003\0\u0001\u0001\u0003\u0003\0\0\u0002\u0001\u1501\0\u0002\u1509\u0001\u0003\u100c\u0002",
                            objects);
                case SET_MEMOIZED_IS_INITIALIZED:
                    this.memoizedIsInitialized = ((byte) (arg0 == null ? 0 : 1));
                    return null;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return this.memoizedIsInitialized;
                case NEW_MUTABLE_INSTANCE:
                    return new PbUserWeight();
                case NEW_BUILDER:
                    return new PbUserWeight.Builder();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<PbUserWeight> parser = PARSER;
                    if (parser == null) {
                        synchronized (PbUserWeight.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
            }
            throw new UnsupportedOperationException();
        }

        public boolean hasValue() {
            return (this.bitField0_ & 0x1) != 0;
        }

        public float getValue() {
            return this.value_;
        }

        private void setValue(float value) {
            this.bitField0_ |= 0x1;
            this.value_ = value;
        }

        private void clearValue() {
            this.bitField0_ &= 0xFFFFFFFE;
            this.value_ = 0.0F;
        }

        public boolean hasLastModified() {
            return (this.bitField0_ & 0x2) != 0;
        }

        public Types.PbSystemDateTime getLastModified() {
            return this.lastModified_ == null ? Types.PbSystemDateTime.getDefaultInstance()
                    : this.lastModified_;
        }

        private void setLastModified(Types.PbSystemDateTime lastModified) {
            lastModified.getClass();
            this.lastModified_ = lastModified;
            this.bitField0_ |= 0x2;
        }

        private void mergeLastModified(Types.PbSystemDateTime lastModified) {
            lastModified.getClass();
            if ((this.lastModified_ != null) &&
                    (this.lastModified_ != Types.PbSystemDateTime.getDefaultInstance())) {
                this.lastModified_ = ((Types.PbSystemDateTime) ((Types.PbSystemDateTime.Builder) Types.PbSystemDateTime
                        .newBuilder(this.lastModified_)
                        .mergeFrom(lastModified)).buildPartial());
            } else {
                this.lastModified_ = lastModified;
            }
            this.bitField0_ |= 0x2;
        }

        private void clearLastModified() {
            this.lastModified_ = null;
            this.bitField0_ &= 0xFFFFFFFD;
        }

        public boolean hasSettingSource() {
            return (this.bitField0_ & 0x4) != 0;
        }

        public WeightSettingSource getSettingSource() {
            WeightSettingSource settingSource = WeightSettingSource.forNumber(this.settingSource_);
            return settingSource == null ? WeightSettingSource.SOURCE_DEFAULT : settingSource;
        }

        private void setSettingSource(WeightSettingSource settingSource) {
            this.settingSource_ = settingSource.getNumber();
            this.bitField0_ |= 0x4;
        }

        private void clearSettingSource() {
            this.bitField0_ &= 0xFFFFFFFB;
            this.settingSource_ = 0;
        }

        public static enum WeightSettingSource
                implements Internal.EnumLite {
            SOURCE_DEFAULT(0),
            SOURCE_USER(2),
            SOURCE_MEASURED(3);

            public static final int SOURCE_DEFAULT_VALUE = 0;
            public static final int SOURCE_USER_VALUE = 2;
            public static final int SOURCE_MEASURED_VALUE = 3;
            private static final Internal.EnumLiteMap<WeightSettingSource> internalValueMap;
            private final int value;

            static {
                internalValueMap = (Internal.EnumLiteMap<WeightSettingSource>) new Internal.EnumLiteMap<WeightSettingSource>() {
                    public WeightSettingSource findValueByNumber(int number) {
                        return WeightSettingSource.forNumber(number);
                    }
                };
            }

            WeightSettingSource(int value) {
                this.value = value;
            }

            @Deprecated
            public static WeightSettingSource valueOf(int value) {
                return forNumber(value);
            }

            public static WeightSettingSource forNumber(int value) {
                switch (value) {
                    case 2:
                        return SOURCE_USER;
                    case 0:
                        return SOURCE_DEFAULT;
                    case 3:
                        return SOURCE_MEASURED;
                }
                return null;
            }

            public static Internal.EnumLiteMap<WeightSettingSource> internalGetValueMap() {
                return internalValueMap;
            }

            public static Internal.EnumVerifier internalGetVerifier() {
                return WeightSettingSourceVerifier.INSTANCE;
            }

            public final int getNumber() {
                return this.value;
            }

            public static final class WeightSettingSourceVerifier
                    implements Internal.EnumVerifier {
                static final Internal.EnumVerifier INSTANCE = new WeightSettingSourceVerifier();

                private WeightSettingSourceVerifier() {
                }

                public boolean isInRange(int number) {
                    return PbUserWeight.WeightSettingSource.forNumber(number) != null;
                }
            }
        }

        /**
         * Protobuf type {@code PbUserWeight}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<PbUserWeight, PbUserWeight.Builder> implements
                PbUserWeightOrBuilder {
            private Builder() {
                super(PbUserWeight.DEFAULT_INSTANCE);
            }

            /**
             * required float value = 1;
             */
            public boolean hasValue() {
                return ((PbUserWeight) this.instance).hasValue();
            }

            /**
             * required float value = 1;
             */
            public float getValue() {
                return ((PbUserWeight) this.instance).getValue();
            }

            /**
             * required float value = 1;
             */
            public PbUserWeight.Builder setValue(float value) {
                copyOnWrite();
                ((PbUserWeight) this.instance).setValue(value);
                return this;
            }

            /**
             * required float value = 1;
             */
            public PbUserWeight.Builder clearValue() {
                copyOnWrite();
                ((PbUserWeight) this.instance).clearValue();
                return this;
            }

            public boolean hasLastModified() {
                return ((PbUserWeight) this.instance).hasLastModified();
            }

            public Types.PbSystemDateTime getLastModified() {
                return ((PbUserWeight) this.instance).getLastModified();
            }

            public PbUserWeight.Builder setLastModified(Types.PbSystemDateTime lastModified) {
                copyOnWrite();
                ((PbUserWeight) this.instance).setLastModified(lastModified);
                return this;
            }

            public PbUserWeight.Builder setLastModified(Types.PbSystemDateTime.Builder builder) {
                copyOnWrite();
                ((PbUserWeight) this.instance).setLastModified((Types.PbSystemDateTime) builder.build());
                return this;
            }

            public PbUserWeight.Builder mergeLastModified(Types.PbSystemDateTime lastModified) {
                copyOnWrite();
                ((PbUserWeight) this.instance).mergeLastModified(lastModified);
                return this;
            }

            public PbUserWeight.Builder clearLastModified() {
                copyOnWrite();
                ((PbUserWeight) this.instance).clearLastModified();
                return this;
            }

            /**
             * optional .PbUserWeight.WeightSettingSource setting_source = 3;
             */
            public boolean hasSettingSource() {
                return ((PbUserWeight) this.instance).hasSettingSource();
            }

            /**
             * optional .PbUserWeight.WeightSettingSource setting_source = 3;
             */
            public PbUserWeight.WeightSettingSource getSettingSource() {
                return ((PbUserWeight) this.instance).getSettingSource();
            }

            /**
             * optional .PbUserWeight.WeightSettingSource setting_source = 3;
             */
            public PbUserWeight.Builder setSettingSource(PbUserWeight.WeightSettingSource settingSource) {
                copyOnWrite();
                ((PbUserWeight) this.instance).setSettingSource(settingSource);
                return this;
            }

            /**
             * optional .PbUserWeight.WeightSettingSource setting_source = 3;
             */
            public PbUserWeight.Builder clearSettingSource() {
                copyOnWrite();
                ((PbUserWeight) this.instance).clearSettingSource();
                return this;
            }
        }
    }

    public interface PbUserHeightOrBuilder extends MessageLiteOrBuilder {

        /**
         * required float value = 1;
         */
        boolean hasValue();

        /**
         * required float value = 1;
         */
        float getValue();

        boolean hasLastModified();

        Types.PbSystemDateTime getLastModified();
    }

    /**
     * Protobuf type {@code PbUserHeight}
     */
    public static final class PbUserHeight extends
            GeneratedMessageLite<PbUserHeight, PbUserHeight.Builder> implements
            PbUserHeightOrBuilder {
        private static final PbUserHeight DEFAULT_INSTANCE;
        public static final int VALUE_FIELD_NUMBER = 1;
        public static final int LAST_MODIFIED_FIELD_NUMBER = 2;
        private static volatile Parser<PbUserHeight> PARSER;
        private int bitField0_;
        private float value_;
        private Types.PbSystemDateTime lastModified_;
        private byte memoizedIsInitialized = 2;

        static {
            PbUserHeight defaultInstance = new PbUserHeight();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite
                    .registerDefaultInstance(PbUserHeight.class, defaultInstance);
        }

        private PbUserHeight() {
        }

        public static PbUserHeight getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static PbUserHeight.Builder newBuilder() {
            return (PbUserHeight.Builder) ((PbUserHeight.Builder) DEFAULT_INSTANCE
                    .createBuilder());
        }

        public static PbUserHeight.Builder newBuilder(PbUserHeight prototype) {
            return (PbUserHeight.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Parser<PbUserHeight> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static PbUserHeight parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return (PbUserHeight) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserHeight parseFrom(ByteString data,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserHeight) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PbUserHeight parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return (PbUserHeight) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserHeight parseFrom(byte[] data,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserHeight) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PbUserHeight parseFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserHeight) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserHeight parseFrom(InputStream input,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserHeight) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserHeight parseDelimitedFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserHeight) GeneratedMessageLite
                    .parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserHeight parseDelimitedFrom(InputStream input,
                                                      ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserHeight) GeneratedMessageLite
                    .parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserHeight parseFrom(CodedInputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserHeight) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserHeight parseFrom(CodedInputStream input,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserHeight) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserHeight parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return (PbUserHeight) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserHeight parseFrom(ByteBuffer data,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserHeight) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0,
                                          Object arg1) {
            switch (method) {
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"bitField0_", "value_", "lastModified_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                            "\u0001\u0002\0\u0001\u0001\u0002\u0002\0\0\u0002\u0001\u1501\0\u0002\u1509\u0001",
                            objects);
                case SET_MEMOIZED_IS_INITIALIZED:
                    this.memoizedIsInitialized = ((byte) (arg0 == null ? 0 : 1));
                    return null;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return this.memoizedIsInitialized;
                case NEW_MUTABLE_INSTANCE:
                    return new PbUserHeight();
                case NEW_BUILDER:
                    return new PbUserHeight.Builder();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;

                case GET_PARSER:
                    Parser<PbUserHeight> parser = PARSER;
                    if (parser == null) {
                        synchronized (PbUserHeight.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
            }
            throw new UnsupportedOperationException();
        }

        public boolean hasValue() {
            return (this.bitField0_ & 0x1) != 0;
        }

        public float getValue() {
            return this.value_;
        }

        private void setValue(float value) {
            this.bitField0_ |= 0x1;
            this.value_ = value;
        }

        private void clearValue() {
            this.bitField0_ &= 0xFFFFFFFE;
            this.value_ = 0.0F;
        }

        public boolean hasLastModified() {
            return (this.bitField0_ & 0x2) != 0;
        }

        public Types.PbSystemDateTime getLastModified() {
            return this.lastModified_ == null ? Types.PbSystemDateTime.getDefaultInstance()
                    : this.lastModified_;
        }

        private void setLastModified(Types.PbSystemDateTime lastModified) {
            lastModified.getClass();
            this.lastModified_ = lastModified;
            this.bitField0_ |= 0x2;
        }

        private void mergeLastModified(Types.PbSystemDateTime lastModified) {
            lastModified.getClass();
            if ((this.lastModified_ != null) &&
                    (this.lastModified_ != Types.PbSystemDateTime.getDefaultInstance())) {
                this.lastModified_ = ((Types.PbSystemDateTime) ((Types.PbSystemDateTime.Builder) Types.PbSystemDateTime
                        .newBuilder(this.lastModified_)
                        .mergeFrom(lastModified)).buildPartial());
            } else {
                this.lastModified_ = lastModified;
            }
            this.bitField0_ |= 0x2;
        }

        private void clearLastModified() {
            this.lastModified_ = null;
            this.bitField0_ &= 0xFFFFFFFD;
        }

        /**
         * Protobuf type {@code PbUserHeight}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<PbUserHeight, PbUserHeight.Builder> implements
                PbUserHeightOrBuilder {
            private Builder() {
                super(PbUserHeight.DEFAULT_INSTANCE);
            }

            /**
             * required float value = 1;
             */
            public boolean hasValue() {
                return ((PbUserHeight) this.instance).hasValue();
            }

            /**
             * required float value = 1;
             */
            public float getValue() {
                return ((PbUserHeight) this.instance).getValue();
            }

            /**
             * required float value = 1;
             */
            public PbUserHeight.Builder setValue(float value) {
                copyOnWrite();
                ((PbUserHeight) this.instance).setValue(value);
                return this;
            }

            /**
             * required float value = 1;
             */
            public PbUserHeight.Builder clearValue() {
                copyOnWrite();
                ((PbUserHeight) this.instance).clearValue();
                return this;
            }

            public boolean hasLastModified() {
                return ((PbUserHeight) this.instance).hasLastModified();
            }

            public Types.PbSystemDateTime getLastModified() {
                return ((PbUserHeight) this.instance).getLastModified();
            }

            public PbUserHeight.Builder setLastModified(Types.PbSystemDateTime lastModified) {
                copyOnWrite();
                ((PbUserHeight) this.instance).setLastModified(lastModified);
                return this;
            }

            public PbUserHeight.Builder setLastModified(Types.PbSystemDateTime.Builder builder) {
                copyOnWrite();
                ((PbUserHeight) this.instance).setLastModified((Types.PbSystemDateTime) builder.build());
                return this;
            }

            public PbUserHeight.Builder mergeLastModified(Types.PbSystemDateTime lastModified) {
                copyOnWrite();
                ((PbUserHeight) this.instance).mergeLastModified(lastModified);
                return this;
            }

            public PbUserHeight.Builder clearLastModified() {
                copyOnWrite();
                ((PbUserHeight) this.instance).clearLastModified();
                return this;
            }
        }
    }

    public interface PbUserHrAttributeOrBuilder extends MessageLiteOrBuilder {

        /**
         * required uint32 value = 1;
         */
        boolean hasValue();

        /**
         * required uint32 value = 1;
         */
        int getValue();

        boolean hasLastModified();

        Types.PbSystemDateTime getLastModified();

        /**
         * optional .PbUserHrAttribute.HrSettingSource setting_source = 3;
         */
        boolean hasSettingSource();

        /**
         * optional .PbUserHrAttribute.HrSettingSource setting_source = 3;
         */
        PbUserHrAttribute.HrSettingSource getSettingSource();
    }

    /**
     * Protobuf type {@code PbUserHrAttribute}
     */
    public static final class PbUserHrAttribute extends
            GeneratedMessageLite<PbUserHrAttribute, PbUserHrAttribute.Builder> implements
            PbUserHrAttributeOrBuilder {
        private static final PbUserHrAttribute DEFAULT_INSTANCE;
        public static final int VALUE_FIELD_NUMBER = 1;
        public static final int LAST_MODIFIED_FIELD_NUMBER = 2;
        public static final int SETTING_SOURCE_FIELD_NUMBER = 3;
        private static volatile Parser<PbUserHrAttribute> PARSER;
        private int bitField0_;
        private int value_;
        private Types.PbSystemDateTime lastModified_;
        private int settingSource_;
        private byte memoizedIsInitialized = 2;

        static {
            PbUserHrAttribute defaultInstance = new PbUserHrAttribute();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite
                    .registerDefaultInstance(PbUserHrAttribute.class, defaultInstance);
        }

        private PbUserHrAttribute() {
        }

        public static PbUserHrAttribute getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static PbUserHrAttribute.Builder newBuilder() {
            return (PbUserHrAttribute.Builder) ((PbUserHrAttribute.Builder) DEFAULT_INSTANCE
                    .createBuilder());
        }

        public static PbUserHrAttribute.Builder newBuilder(PbUserHrAttribute prototype) {
            return (PbUserHrAttribute.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Parser<PbUserHrAttribute> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static PbUserHrAttribute parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return (PbUserHrAttribute) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserHrAttribute parseFrom(ByteString data,
                                                  ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserHrAttribute) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PbUserHrAttribute parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return (PbUserHrAttribute) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserHrAttribute parseFrom(byte[] data,
                                                  ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserHrAttribute) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PbUserHrAttribute parseFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserHrAttribute) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserHrAttribute parseFrom(InputStream input,
                                                  ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserHrAttribute) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserHrAttribute parseDelimitedFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserHrAttribute) GeneratedMessageLite
                    .parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserHrAttribute parseDelimitedFrom(InputStream input,
                                                           ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserHrAttribute) GeneratedMessageLite
                    .parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserHrAttribute parseFrom(CodedInputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserHrAttribute) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserHrAttribute parseFrom(CodedInputStream input,
                                                  ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserHrAttribute) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserHrAttribute parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return (PbUserHrAttribute) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserHrAttribute parseFrom(ByteBuffer data,
                                                  ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserHrAttribute) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0,
                                          Object arg1) {
            switch (method) {
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"bitField0_", "value_", "lastModified_", "settingSource_", PbUserHrAttribute.HrSettingSource.internalGetVerifier()};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                            "\u0001\u0003\0\u0001\u0001\u0003\u0003\0\0\u0002\u0001\u150b\0\u0002\u1509\u0001\u0003\u100c\u0002",
                            objects);
                case SET_MEMOIZED_IS_INITIALIZED:
                    this.memoizedIsInitialized = ((byte) (arg0 == null ? 0 : 1));
                    return null;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return this.memoizedIsInitialized;
                case NEW_MUTABLE_INSTANCE:
                    return new PbUserHrAttribute();
                case NEW_BUILDER:
                    return new PbUserHrAttribute.Builder();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<PbUserHrAttribute> parser = PARSER;
                    if (parser == null) {
                        synchronized (PbUserHrAttribute.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
            }
            throw new UnsupportedOperationException();
        }

        public boolean hasValue() {
            return (this.bitField0_ & 0x1) != 0;
        }

        public int getValue() {
            return this.value_;
        }

        private void setValue(int value) {
            this.bitField0_ |= 0x1;
            this.value_ = value;
        }

        private void clearValue() {
            this.bitField0_ &= 0xFFFFFFFE;
            this.value_ = 0;
        }

        public boolean hasLastModified() {
            return (this.bitField0_ & 0x2) != 0;
        }

        public Types.PbSystemDateTime getLastModified() {
            return this.lastModified_ == null ? Types.PbSystemDateTime.getDefaultInstance()
                    : this.lastModified_;
        }

        private void setLastModified(Types.PbSystemDateTime lastModified) {
            lastModified.getClass();
            this.lastModified_ = lastModified;
            this.bitField0_ |= 0x2;
        }

        private void mergeLastModified(Types.PbSystemDateTime lastModified) {
            lastModified.getClass();
            if ((this.lastModified_ != null) &&
                    (this.lastModified_ != Types.PbSystemDateTime.getDefaultInstance())) {
                this.lastModified_ = ((Types.PbSystemDateTime) ((Types.PbSystemDateTime.Builder) Types.PbSystemDateTime
                        .newBuilder(this.lastModified_)
                        .mergeFrom(lastModified)).buildPartial());
            } else {
                this.lastModified_ = lastModified;
            }
            this.bitField0_ |= 0x2;
        }

        private void clearLastModified() {
            this.lastModified_ = null;
            this.bitField0_ &= 0xFFFFFFFD;
        }

        public boolean hasSettingSource() {
            return (this.bitField0_ & 0x4) != 0;
        }

        public PbUserHrAttribute.HrSettingSource getSettingSource() {
            PbUserHrAttribute.HrSettingSource settingSource = PbUserHrAttribute.HrSettingSource.forNumber(this.settingSource_);
            return settingSource == null ? PbUserHrAttribute.HrSettingSource.SOURCE_DEFAULT : settingSource;
        }

        private void setSettingSource(PbUserHrAttribute.HrSettingSource settingSource) {
            this.settingSource_ = settingSource.getNumber();
            this.bitField0_ |= 0x4;
        }

        private void clearSettingSource() {
            this.bitField0_ &= 0xFFFFFFFB;
            this.settingSource_ = 0;
        }

        /**
         * Protobuf type {@code PbUserHrAttribute.HrSettingSource}
         */
        public static enum HrSettingSource
                implements Internal.EnumLite {
            SOURCE_DEFAULT(0),
            SOURCE_AGE_BASED(1),
            SOURCE_USER(2),
            SOURCE_MEASURED(3),
            SOURCE_KEEP(4);

            public static final int SOURCE_DEFAULT_VALUE = 0;
            public static final int SOURCE_AGE_BASED_VALUE = 1;
            public static final int SOURCE_USER_VALUE = 2;
            public static final int SOURCE_MEASURED_VALUE = 3;
            public static final int SOURCE_KEEP_VALUE = 4;
            private static final Internal.EnumLiteMap<HrSettingSource> internalValueMap;
            private final int value;

            static {
                internalValueMap = (Internal.EnumLiteMap<HrSettingSource>) new Internal.EnumLiteMap<HrSettingSource>() {
                    public PbUserHrAttribute.HrSettingSource findValueByNumber(int number) {
                        return PbUserHrAttribute.HrSettingSource.forNumber(number);
                    }
                };
            }

            HrSettingSource(int value) {
                this.value = value;
            }

            @Deprecated
            public static HrSettingSource valueOf(int value) {
                return forNumber(value);
            }

            public static HrSettingSource forNumber(int value) {
                switch (value) {
                    case 2:
                        return SOURCE_USER;
                    case 4:
                        return SOURCE_KEEP;
                    case 0:
                        return SOURCE_DEFAULT;
                    case 3:
                        return SOURCE_MEASURED;
                    case 1:
                        return SOURCE_AGE_BASED;
                }
                return null;
            }

            public static Internal.EnumLiteMap<HrSettingSource> internalGetValueMap() {
                return internalValueMap;
            }

            public static Internal.EnumVerifier internalGetVerifier() {
                return HrSettingSourceVerifier.INSTANCE;
            }

            public final int getNumber() {
                return this.value;
            }

            public static final class HrSettingSourceVerifier
                implements Internal.EnumVerifier
            {
                static final Internal.EnumVerifier INSTANCE = new HrSettingSourceVerifier();

                private HrSettingSourceVerifier() {
                }

                public boolean isInRange(int number) {
                    return PbUserHrAttribute.HrSettingSource.forNumber(number) != null;
                }

            }
        }

        /**
         * Protobuf type {@code PbUserHrAttribute}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<PbUserHrAttribute, PbUserHrAttribute.Builder> implements
                PbUserHrAttributeOrBuilder {
            private Builder() {
                super(PbUserHrAttribute.DEFAULT_INSTANCE);
            }

            /**
             * required uint32 value = 1;
             */
            public boolean hasValue() {
                return ((PbUserHrAttribute) this.instance).hasValue();
            }

            /**
             * required uint32 value = 1;
             */
            public int getValue() {
                return ((PbUserHrAttribute) this.instance).getValue();
            }

            /**
             * required uint32 value = 1;
             */
            public PbUserHrAttribute.Builder setValue(int value) {
                copyOnWrite();
                ((PbUserHrAttribute) this.instance).setValue(value);
                return this;
            }

            /**
             * required uint32 value = 1;
             */
            public PbUserHrAttribute.Builder clearValue() {
                copyOnWrite();
                ((PbUserHrAttribute) this.instance).clearValue();
                return this;
            }

            public boolean hasLastModified() {
                return ((PbUserHrAttribute) this.instance).hasLastModified();
            }

            public Types.PbSystemDateTime getLastModified() {
                return ((PbUserHrAttribute) this.instance).getLastModified();
            }

            public PbUserHrAttribute.Builder setLastModified(Types.PbSystemDateTime lastModified) {
                copyOnWrite();
                ((PbUserHrAttribute) this.instance).setLastModified(lastModified);
                return this;
            }

            public PbUserHrAttribute.Builder setLastModified(Types.PbSystemDateTime.Builder builder) {
                copyOnWrite();
                ((PbUserHrAttribute) this.instance).setLastModified((Types.PbSystemDateTime) builder.build());
                return this;
            }

            public PbUserHrAttribute.Builder mergeLastModified(Types.PbSystemDateTime lastModified) {
                copyOnWrite();
                ((PbUserHrAttribute) this.instance).mergeLastModified(lastModified);
                return this;
            }

            public PbUserHrAttribute.Builder clearLastModified() {
                copyOnWrite();
                ((PbUserHrAttribute) this.instance).clearLastModified();
                return this;
            }

            /**
             * optional .PbUserHrAttribute.HrSettingSource setting_source = 3;
             */
            public boolean hasSettingSource() {
                return ((PbUserHrAttribute) this.instance).hasSettingSource();
            }

            /**
             * optional .PbUserHrAttribute.HrSettingSource setting_source = 3;
             */
            public PbUserHrAttribute.HrSettingSource getSettingSource() {
                return ((PbUserHrAttribute) this.instance).getSettingSource();
            }

            /**
             * optional .PbUserHrAttribute.HrSettingSource setting_source = 3;
             */
            public PbUserHrAttribute.Builder setSettingSource(PbUserHrAttribute.HrSettingSource settingSource) {
                copyOnWrite();
                ((PbUserHrAttribute) this.instance).setSettingSource(settingSource);
                return this;
            }

            /**
             * optional .PbUserHrAttribute.HrSettingSource setting_source = 3;
             */
            public PbUserHrAttribute.Builder clearSettingSource() {
                copyOnWrite();
                ((PbUserHrAttribute) this.instance).clearSettingSource();
                return this;
            }
        }
    }

    public interface PbUserVo2MaxOrBuilder extends MessageLiteOrBuilder {

        /**
         * required uint32 value = 1;
         */
        boolean hasValue();

        /**
         * required uint32 value = 1;
         */
        int getValue();

        boolean hasLastModified();

        Types.PbSystemDateTime getLastModified();

        /**
         * optional .PbUserVo2Max.Vo2MaxSettingSource setting_source = 3;
         */
        boolean hasSettingSource();

        /**
         * optional .PbUserVo2Max.Vo2MaxSettingSource setting_source = 3;
         */
        PbUserVo2Max.Vo2MaxSettingSource getSettingSource();
    }

    /**
     * Protobuf type {@code PbUserVo2Max}
     */
    public static final class PbUserVo2Max extends
            GeneratedMessageLite<PbUserVo2Max, PbUserVo2Max.Builder> implements
            PbUserVo2MaxOrBuilder {
        private static final PbUserVo2Max DEFAULT_INSTANCE;
        public static final int VALUE_FIELD_NUMBER = 1;
        public static final int LAST_MODIFIED_FIELD_NUMBER = 2;
        public static final int SETTING_SOURCE_FIELD_NUMBER = 3;
        private static volatile Parser<PbUserVo2Max> PARSER;
        private int bitField0_;
        private int value_;
        private Types.PbSystemDateTime lastModified_;
        private int settingSource_;
        private byte memoizedIsInitialized = 2;

        static {
            PbUserVo2Max defaultInstance = new PbUserVo2Max();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite
                    .registerDefaultInstance(PbUserVo2Max.class, defaultInstance);
        }

        private PbUserVo2Max() {
        }

        public static PbUserVo2Max getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static PbUserVo2Max.Builder newBuilder() {
            return (PbUserVo2Max.Builder) ((PbUserVo2Max.Builder) DEFAULT_INSTANCE
                    .createBuilder());
        }

        public static PbUserVo2Max.Builder newBuilder(PbUserVo2Max prototype) {
            return (PbUserVo2Max.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Parser<PbUserVo2Max> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static PbUserVo2Max parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return (PbUserVo2Max) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserVo2Max parseFrom(ByteString data,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserVo2Max) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PbUserVo2Max parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return (PbUserVo2Max) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserVo2Max parseFrom(byte[] data,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserVo2Max) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PbUserVo2Max parseFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserVo2Max) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserVo2Max parseFrom(InputStream input,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserVo2Max) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserVo2Max parseDelimitedFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserVo2Max) GeneratedMessageLite
                    .parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserVo2Max parseDelimitedFrom(InputStream input,
                                                      ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserVo2Max) GeneratedMessageLite
                    .parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserVo2Max parseFrom(CodedInputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserVo2Max) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserVo2Max parseFrom(CodedInputStream input,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserVo2Max) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserVo2Max parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return (PbUserVo2Max) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserVo2Max parseFrom(ByteBuffer data,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserVo2Max) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0,
                                          Object arg1) {
            switch (method) {
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"bitField0_", "value_", "lastModified_", "settingSource_", PbUserVo2Max.Vo2MaxSettingSource.internalGetVerifier()};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                            "\u0001\u0003\0\u0001\u0001\u0003\u0003\0\0\u0002\u0001\u150b\0\u0002\u1509\u0001\u0003\u100c\u0002",
                            objects);
                case SET_MEMOIZED_IS_INITIALIZED:
                    this.memoizedIsInitialized = ((byte) (arg0 == null ? 0 : 1));
                    return null;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return this.memoizedIsInitialized;
                case NEW_MUTABLE_INSTANCE:
                    return new PbUserVo2Max();
                case NEW_BUILDER:
                    return new PbUserVo2Max.Builder();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<PbUserVo2Max> parser = PARSER;
                    if (parser == null) {
                        synchronized (PbUserVo2Max.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
            }
            throw new UnsupportedOperationException();
        }

        public boolean hasValue() {
            return (this.bitField0_ & 0x1) != 0;
        }

        public int getValue() {
            return this.value_;
        }

        private void setValue(int value) {
            this.bitField0_ |= 0x1;
            this.value_ = value;
        }

        private void clearValue() {
            this.bitField0_ &= 0xFFFFFFFE;
            this.value_ = 0;
        }

        public boolean hasLastModified() {
            return (this.bitField0_ & 0x2) != 0;
        }

        public Types.PbSystemDateTime getLastModified() {
            return this.lastModified_ == null ? Types.PbSystemDateTime.getDefaultInstance()
                    : this.lastModified_;
        }

        private void setLastModified(Types.PbSystemDateTime lastModified) {
            lastModified.getClass();
            this.lastModified_ = lastModified;
            this.bitField0_ |= 0x2;
        }

        private void mergeLastModified(Types.PbSystemDateTime lastModified) {
            lastModified.getClass();
            if ((this.lastModified_ != null) &&
                    (this.lastModified_ != Types.PbSystemDateTime.getDefaultInstance())) {
                this.lastModified_ = ((Types.PbSystemDateTime) ((Types.PbSystemDateTime.Builder) Types.PbSystemDateTime
                        .newBuilder(this.lastModified_)
                        .mergeFrom(lastModified)).buildPartial());
            } else {
                this.lastModified_ = lastModified;
            }
            this.bitField0_ |= 0x2;
        }

        private void clearLastModified() {
            this.lastModified_ = null;
            this.bitField0_ &= 0xFFFFFFFD;
        }

        public boolean hasSettingSource() {
            return (this.bitField0_ & 0x4) != 0;
        }

        public PbUserVo2Max.Vo2MaxSettingSource getSettingSource() {
            PbUserVo2Max.Vo2MaxSettingSource settingSource = PbUserVo2Max.Vo2MaxSettingSource.forNumber(this.settingSource_);
            return settingSource == null ? PbUserVo2Max.Vo2MaxSettingSource.SOURCE_DEFAULT : settingSource;
        }

        private void setSettingSource(PbUserVo2Max.Vo2MaxSettingSource settingSource) {
            this.settingSource_ = settingSource.getNumber();
            this.bitField0_ |= 0x4;
        }

        private void clearSettingSource() {
            this.bitField0_ &= 0xFFFFFFFB;
            this.settingSource_ = 0;
        }

        /**
         * Protobuf type {@code PbUserVo2Max.Vo2MaxSettingSource}
         */
        public static enum Vo2MaxSettingSource
                implements Internal.EnumLite {
            SOURCE_DEFAULT(0),
            SOURCE_ESTIMATE(1),
            SOURCE_USER(2),
            SOURCE_FITNESSTEST(3);

            public static final int SOURCE_DEFAULT_VALUE = 0;
            public static final int SOURCE_ESTIMATE_VALUE = 1;
            public static final int SOURCE_USER_VALUE = 2;
            public static final int SOURCE_FITNESSTEST_VALUE = 3;
            private static final Internal.EnumLiteMap<Vo2MaxSettingSource> internalValueMap;
            private final int value;

            static {
                internalValueMap = (Internal.EnumLiteMap<Vo2MaxSettingSource>) new Internal.EnumLiteMap<Vo2MaxSettingSource>() {
                    public PbUserVo2Max.Vo2MaxSettingSource findValueByNumber(int number) {
                        return PbUserVo2Max.Vo2MaxSettingSource.forNumber(number);
                    }
                };
            }

            Vo2MaxSettingSource(int value) {
                this.value = value;
            }

            @Deprecated
            public static Vo2MaxSettingSource valueOf(int value) {
                return forNumber(value);
            }

            public static Vo2MaxSettingSource forNumber(int value) {
                switch (value) {
                    case 2:
                        return SOURCE_USER;
                    case 0:
                        return SOURCE_DEFAULT;
                    case 1:
                        return SOURCE_ESTIMATE;
                    case 3:
                        return SOURCE_FITNESSTEST;
                }
                return null;
            }

            public static Internal.EnumLiteMap<Vo2MaxSettingSource> internalGetValueMap() {
                return internalValueMap;
            }

            public static Internal.EnumVerifier internalGetVerifier() {
                return Vo2MaxSettingSourceVerifier.INSTANCE;
            }

            public final int getNumber() {
                return this.value;
            }

            public static final class Vo2MaxSettingSourceVerifier
                    implements Internal.EnumVerifier {
                static final Internal.EnumVerifier INSTANCE = new Vo2MaxSettingSourceVerifier();

                private Vo2MaxSettingSourceVerifier() {
                }

                public boolean isInRange(int number) {
                    return PbUserVo2Max.Vo2MaxSettingSource.forNumber(number) != null;
                }
            }
        }

        /**
         * Protobuf type {@code PbUserVo2Max}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<PbUserVo2Max, PbUserVo2Max.Builder> implements
                PbUserVo2MaxOrBuilder {
            private Builder() {
                super(PbUserVo2Max.DEFAULT_INSTANCE);
            }

            /**
             * required uint32 value = 1;
             */
            public boolean hasValue() {
                return ((PbUserVo2Max) this.instance).hasValue();
            }

            /**
             * required uint32 value = 1;
             */
            public int getValue() {
                return ((PbUserVo2Max) this.instance).getValue();
            }

            /**
             * required uint32 value = 1;
             */
            public PbUserVo2Max.Builder setValue(int value) {
                copyOnWrite();
                ((PbUserVo2Max) this.instance).setValue(value);
                return this;
            }

            /**
             * required uint32 value = 1;
             */
            public PbUserVo2Max.Builder clearValue() {
                copyOnWrite();
                ((PbUserVo2Max) this.instance).clearValue();
                return this;
            }

            public boolean hasLastModified() {
                return ((PbUserVo2Max) this.instance).hasLastModified();
            }

            public Types.PbSystemDateTime getLastModified() {
                return ((PbUserVo2Max) this.instance).getLastModified();
            }

            public PbUserVo2Max.Builder setLastModified(Types.PbSystemDateTime lastModified) {
                copyOnWrite();
                ((PbUserVo2Max) this.instance).setLastModified(lastModified);
                return this;
            }

            public PbUserVo2Max.Builder setLastModified(Types.PbSystemDateTime.Builder builder) {
                copyOnWrite();
                ((PbUserVo2Max) this.instance).setLastModified((Types.PbSystemDateTime) builder.build());
                return this;
            }

            public PbUserVo2Max.Builder mergeLastModified(Types.PbSystemDateTime lastModified) {
                copyOnWrite();
                ((PbUserVo2Max) this.instance).mergeLastModified(lastModified);
                return this;
            }

            public PbUserVo2Max.Builder clearLastModified() {
                copyOnWrite();
                ((PbUserVo2Max) this.instance).clearLastModified();
                return this;
            }

            /**
             * optional .PbUserVo2Max.Vo2MaxSettingSource setting_source = 3;
             */
            public boolean hasSettingSource() {
                return ((PbUserVo2Max) this.instance).hasSettingSource();
            }

            /**
             * optional .PbUserVo2Max.Vo2MaxSettingSource setting_source = 3;
             */
            public PbUserVo2Max.Vo2MaxSettingSource getSettingSource() {
                return ((PbUserVo2Max) this.instance).getSettingSource();
            }

            /**
             * optional .PbUserVo2Max.Vo2MaxSettingSource setting_source = 3;
             */
            public PbUserVo2Max.Builder setSettingSource(PbUserVo2Max.Vo2MaxSettingSource settingSource) {
                copyOnWrite();
                ((PbUserVo2Max) this.instance).setSettingSource(settingSource);
                return this;
            }

            /**
             * optional .PbUserVo2Max.Vo2MaxSettingSource setting_source = 3;
             */
            public PbUserVo2Max.Builder clearSettingSource() {
                copyOnWrite();
                ((PbUserVo2Max) this.instance).clearSettingSource();
                return this;
            }
        }
    }

    public interface PbUserTrainingBackgroundOrBuilder extends MessageLiteOrBuilder {

        /**
         * required .PbUserTrainingBackground.TrainingBackground value = 1;
         */
        boolean hasValue();

        /**
         * required .PbUserTrainingBackground.TrainingBackground value = 1;
         */
        PbUserTrainingBackground.TrainingBackground getValue();

        boolean hasLastModified();

        Types.PbSystemDateTime getLastModified();
    }

    /**
     * Protobuf type {@code PbUserTrainingBackground}
     */
    public static final class PbUserTrainingBackground extends
            GeneratedMessageLite<PbUserTrainingBackground, PbUserTrainingBackground.Builder> implements
            PbUserTrainingBackgroundOrBuilder {
        private static final PbUserTrainingBackground DEFAULT_INSTANCE;
        public static final int VALUE_FIELD_NUMBER = 1;
        public static final int LAST_MODIFIED_FIELD_NUMBER = 2;
        private static volatile Parser<PbUserTrainingBackground> PARSER;
        private int bitField0_;
        private int value_;
        private Types.PbSystemDateTime lastModified_;
        private byte memoizedIsInitialized = 2;

        static {
            PbUserTrainingBackground defaultInstance = new PbUserTrainingBackground();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite
                    .registerDefaultInstance(PbUserTrainingBackground.class, defaultInstance);
        }

        private PbUserTrainingBackground() {
            this.value_ = 10;
        }

        public static PbUserTrainingBackground getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static PbUserTrainingBackground.Builder newBuilder() {
            return (PbUserTrainingBackground.Builder) ((PbUserTrainingBackground.Builder) DEFAULT_INSTANCE
                    .createBuilder());
        }

        public static PbUserTrainingBackground.Builder newBuilder(PbUserTrainingBackground prototype) {
            return (PbUserTrainingBackground.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Parser<PbUserTrainingBackground> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static PbUserTrainingBackground parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return (PbUserTrainingBackground) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserTrainingBackground parseFrom(ByteString data,
                                                         ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserTrainingBackground) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PbUserTrainingBackground parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return (PbUserTrainingBackground) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserTrainingBackground parseFrom(byte[] data,
                                                         ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserTrainingBackground) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PbUserTrainingBackground parseFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserTrainingBackground) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserTrainingBackground parseFrom(InputStream input,
                                                         ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserTrainingBackground) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserTrainingBackground parseDelimitedFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserTrainingBackground) GeneratedMessageLite
                    .parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserTrainingBackground parseDelimitedFrom(InputStream input,
                                                                  ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserTrainingBackground) GeneratedMessageLite
                    .parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserTrainingBackground parseFrom(CodedInputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserTrainingBackground) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserTrainingBackground parseFrom(CodedInputStream input,
                                                         ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserTrainingBackground) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserTrainingBackground parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return (PbUserTrainingBackground) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserTrainingBackground parseFrom(ByteBuffer data,
                                                         ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserTrainingBackground) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0,
                                          Object arg1) {
            switch (method) {
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"bitField0_", "value_", PbUserTrainingBackground.TrainingBackground.internalGetVerifier(), "lastModified_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                            "\u0001\u0002\0\u0001\u0001\u0002\u0002\0\0\u0002\u0001\u150c\0\u0002\u1509\u0001",
                            objects);
                case SET_MEMOIZED_IS_INITIALIZED:
                    this.memoizedIsInitialized = ((byte) (arg0 == null ? 0 : 1));
                    return null;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return this.memoizedIsInitialized;
                case NEW_MUTABLE_INSTANCE:
                    return new PbUserTrainingBackground();
                case NEW_BUILDER:
                    return new PbUserTrainingBackground.Builder();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<PbUserTrainingBackground> parser = PARSER;
                    if (parser == null) {
                        synchronized (PbUserTrainingBackground.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
            }
            throw new UnsupportedOperationException();
        }

        public boolean hasValue() {
            return (this.bitField0_ & 0x1) != 0;
        }

        public TrainingBackground getValue() {
            TrainingBackground trainingBackground = TrainingBackground.forNumber(this.value_);
            return trainingBackground == null ? TrainingBackground.OCCASIONAL : trainingBackground;
        }

        private void setValue(TrainingBackground trainingBackground) {
            this.value_ = trainingBackground.getNumber();
            this.bitField0_ |= 0x1;
        }

        private void clearValue() {
            this.bitField0_ &= 0xFFFFFFFE;
            this.value_ = 10;
        }

        public boolean hasLastModified() {
            return (this.bitField0_ & 0x2) != 0;
        }

        public Types.PbSystemDateTime getLastModified() {
            return this.lastModified_ == null ? Types.PbSystemDateTime.getDefaultInstance()
                    : this.lastModified_;
        }

        private void setLastModified(Types.PbSystemDateTime lastModified) {
            lastModified.getClass();
            this.lastModified_ = lastModified;
            this.bitField0_ |= 0x2;
        }

        private void mergeLastModified(Types.PbSystemDateTime lastModified) {
            lastModified.getClass();
            if ((this.lastModified_ != null) &&
                    (this.lastModified_ != Types.PbSystemDateTime.getDefaultInstance())) {
                this.lastModified_ = ((Types.PbSystemDateTime) ((Types.PbSystemDateTime.Builder) Types.PbSystemDateTime
                        .newBuilder(this.lastModified_)
                        .mergeFrom(lastModified)).buildPartial());
            } else {
                this.lastModified_ = lastModified;
            }
            this.bitField0_ |= 0x2;
        }

        private void clearLastModified() {
            this.lastModified_ = null;
            this.bitField0_ &= 0xFFFFFFFD;
        }

        /**
         * Protobuf enum {@code PbUserTrainingBackground.TrainingBackground}
         */
        public static enum TrainingBackground
                implements Internal.EnumLite {
            OCCASIONAL(10),
            REGULAR(20),
            FREQUENT(30),
            HEAVY(40),
            SEMI_PRO(50),
            PRO(60);

            /**
             * <code>OCCASIONAL = 10;</code>
             */
            public static final int OCCASIONAL_VALUE = 10;
            /**
             * <code>REGULAR = 20;</code>
             */
            public static final int REGULAR_VALUE = 20;
            /**
             * <code>FREQUENT = 30;</code>
             */
            public static final int FREQUENT_VALUE = 30;
            /**
             * <code>HEAVY = 40;</code>
             */
            public static final int HEAVY_VALUE = 40;
            /**
             * <code>SEMI_PRO = 50;</code>
             */
            public static final int SEMI_PRO_VALUE = 50;
            /**
             * <code>PRO = 60;</code>
             */
            public static final int PRO_VALUE = 60;
            private static final Internal.EnumLiteMap<TrainingBackground> internalValueMap;
            private final int value;

            static {
                internalValueMap = (Internal.EnumLiteMap<TrainingBackground>) new Internal.EnumLiteMap<TrainingBackground>() {
                    public PbUserTrainingBackground.TrainingBackground findValueByNumber(int number) {
                        return PbUserTrainingBackground.TrainingBackground.forNumber(number);
                    }
                };
            }

            TrainingBackground(int value) {
                this.value = value;
            }

            @Deprecated
            public static TrainingBackground valueOf(int value) {
                return forNumber(value);
            }

            public static TrainingBackground forNumber(int value) {
                switch (value) {
                    case 20:
                        return REGULAR;
                    case 40:
                        return HEAVY;
                    case 50:
                        return SEMI_PRO;
                    case 60:
                        return PRO;
                    case 30:
                        return FREQUENT;
                    case 10:
                        return OCCASIONAL;
                }
                return null;
            }

            public static Internal.EnumLiteMap<TrainingBackground> internalGetValueMap() {
                return internalValueMap;
            }

            public static Internal.EnumVerifier internalGetVerifier() {
                return TrainingBackgroundVerifier.INSTANCE;
            }

            public final int getNumber() {
                return this.value;
            }

            public static final class TrainingBackgroundVerifier
                    implements Internal.EnumVerifier {
                static final Internal.EnumVerifier INSTANCE = new TrainingBackgroundVerifier();

                private TrainingBackgroundVerifier() {
                }

                public boolean isInRange(int number) {
                    return PbUserTrainingBackground.TrainingBackground.forNumber(number) != null;
                }
            }
        }

        /**
         * Protobuf type {@code PbUserTrainingBackground}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<PbUserTrainingBackground, PbUserTrainingBackground.Builder> implements
                PbUserTrainingBackgroundOrBuilder {
            private Builder() {
                super(PbUserTrainingBackground.DEFAULT_INSTANCE);
            }

            /**
             * required .PbUserTrainingBackground.TrainingBackground value = 1;
             */
            public boolean hasValue() {
                return ((PbUserTrainingBackground) this.instance).hasValue();
            }

            /**
             * required .PbUserTrainingBackground.TrainingBackground value = 1;
             */
            public PbUserTrainingBackground.TrainingBackground getValue() {
                return ((PbUserTrainingBackground) this.instance).getValue();
            }

            /**
             * required .PbUserTrainingBackground.TrainingBackground value = 1;
             */
            public PbUserTrainingBackground.Builder setValue(PbUserTrainingBackground.TrainingBackground trainingBackground) {
                copyOnWrite();
                ((PbUserTrainingBackground) this.instance).setValue(trainingBackground);
                return this;
            }

            /**
             * required .PbUserTrainingBackground.TrainingBackground value = 1;
             */
            public PbUserTrainingBackground.Builder clearValue() {
                copyOnWrite();
                ((PbUserTrainingBackground) this.instance).clearValue();
                return this;
            }

            public boolean hasLastModified() {
                return ((PbUserTrainingBackground) this.instance).hasLastModified();
            }

            public Types.PbSystemDateTime getLastModified() {
                return ((PbUserTrainingBackground) this.instance).getLastModified();
            }

            public PbUserTrainingBackground.Builder setLastModified(Types.PbSystemDateTime lastModified) {
                copyOnWrite();
                ((PbUserTrainingBackground) this.instance).setLastModified(lastModified);
                return this;
            }

            public PbUserTrainingBackground.Builder setLastModified(Types.PbSystemDateTime.Builder builder) {
                copyOnWrite();
                ((PbUserTrainingBackground) this.instance).setLastModified((Types.PbSystemDateTime) builder.build());
                return this;
            }

            public PbUserTrainingBackground.Builder mergeLastModified(Types.PbSystemDateTime lastModified) {
                copyOnWrite();
                ((PbUserTrainingBackground) this.instance).mergeLastModified(lastModified);
                return this;
            }

            public PbUserTrainingBackground.Builder clearLastModified() {
                copyOnWrite();
                ((PbUserTrainingBackground) this.instance).clearLastModified();
                return this;
            }
        }
    }

    public interface PbUserPhysDataOrBuilder extends MessageLiteOrBuilder {

        /**
         * required .PbUserBirthday birthday = 1;
         */
        boolean hasBirthday();

        /**
         * required .PbUserBirthday birthday = 1;
         */
        PbUserBirthday getBirthday();

        /**
         * required .PbUserGender gender = 2;
         */
        boolean hasGender();

        /**
         * required .PbUserGender gender = 2;
         */
        PbUserGender getGender();

        /**
         * optional .PbUserWeight weight = 3;
         */
        boolean hasWeight();

        /**
         * optional .PbUserWeight weight = 3;
         */
        PbUserWeight getWeight();

        /**
         * optional .PbUserHeight height = 4;
         */
        boolean hasHeight();

        /**
         * optional .PbUserHeight height = 4;
         */
        PbUserHeight getHeight();

        /**
         * optional .PbUserHrAttribute maximum_heartrate = 5;
         */
        boolean hasMaximumHeartrate();

        /**
         * optional .PbUserHrAttribute maximum_heartrate = 5;
         */
        PbUserHrAttribute getMaximumHeartrate();

        /**
         * optional .PbUserHrAttribute resting_heartrate = 6;
         */
        boolean hasRestingHeartrate();

        /**
         * optional .PbUserHrAttribute resting_heartrate = 6;
         */
        PbUserHrAttribute getRestingHeartrate();

        /**
         * optional .PbUserVo2Max vo2_max = 10;
         */
        boolean hasVo2Max();

        /**
         * optional .PbUserVo2Max vo2_max = 10;
         */
        PbUserVo2Max getVo2Max();

        /**
         * optional .PbUserTrainingBackground training_background = 11;
         */
        boolean hasTrainingBackground();

        /**
         * optional .PbUserTrainingBackground training_background = 11;
         */
        PbUserTrainingBackground getTrainingBackground();

        boolean hasLastModified();

        Types.PbSystemDateTime getLastModified();
    }

    /**
     * Protobuf type {@code PbUserPhysData}
     */
    public static final class PbUserPhysData extends
            GeneratedMessageLite<PbUserPhysData, PbUserPhysData.Builder> implements
            PbUserPhysDataOrBuilder {
        private static final PbUserPhysData DEFAULT_INSTANCE;
        public static final int BIRTHDAY_FIELD_NUMBER = 1;
        public static final int GENDER_FIELD_NUMBER = 2;
        public static final int WEIGHT_FIELD_NUMBER = 3;
        public static final int HEIGHT_FIELD_NUMBER = 4;
        public static final int MAXIMUM_HEARTRATE_FIELD_NUMBER = 5;
        public static final int RESTING_HEARTRATE_FIELD_NUMBER = 6;
        public static final int VO2MAX_FIELD_NUMBER = 10;
        public static final int TRAINING_BACKGROUND_FIELD_NUMBER = 11;
        public static final int LAST_MODIFIED_FIELD_NUMBER = 100;
        private static volatile Parser<PbUserPhysData> PARSER;
        private int bitField0_;
        private PbUserBirthday birthday_;
        private PbUserGender gender_;
        private PbUserWeight weight_;
        private PbUserHeight height_;
        private PbUserHrAttribute maximumHeartrate_;
        private PbUserHrAttribute restingHeartrate_;
        private PbUserVo2Max vo2Max_;
        private PbUserTrainingBackground trainingBackground_;
        private Types.PbSystemDateTime lastModified_;
        private byte memoizedIsInitialized = 2;

        static {
            PbUserPhysData defaultInstance = new PbUserPhysData();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite
                    .registerDefaultInstance(PbUserPhysData.class, defaultInstance);
        }

        private PbUserPhysData() {
        }

        public static PbUserPhysData getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static PbUserPhysData.Builder newBuilder() {
            return (PbUserPhysData.Builder) ((PbUserPhysData.Builder) DEFAULT_INSTANCE
                    .createBuilder());
        }

        public static PbUserPhysData.Builder newBuilder(PbUserPhysData prototype) {
            return (PbUserPhysData.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Parser<PbUserPhysData> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static PbUserPhysData parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return (PbUserPhysData) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserPhysData parseFrom(ByteString data,
                                               ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserPhysData) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PbUserPhysData parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return (PbUserPhysData) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserPhysData parseFrom(byte[] data,
                                               ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserPhysData) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PbUserPhysData parseFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserPhysData) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserPhysData parseFrom(InputStream input,
                                               ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserPhysData) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserPhysData parseDelimitedFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserPhysData) GeneratedMessageLite
                    .parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserPhysData parseDelimitedFrom(InputStream input,
                                                        ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserPhysData) GeneratedMessageLite
                    .parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserPhysData parseFrom(CodedInputStream input)
                throws InvalidProtocolBufferException {
            return (PbUserPhysData) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PbUserPhysData parseFrom(CodedInputStream input,
                                               ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserPhysData) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PbUserPhysData parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException {
            return (PbUserPhysData) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PbUserPhysData parseFrom(ByteBuffer data,
                                               ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return (PbUserPhysData) GeneratedMessageLite
                    .parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0,
                                          Object arg1) {
            switch (method) {
                case BUILD_MESSAGE_INFO:
                    Object[] objects = {"bitField0_", "birthday_", "gender_",
                            "weight_", "height_", "maximumHeartrate_", "restingHeartrate_",
                            "vo2Max_", "trainingBackground_", "lastModified_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                            "\u0001\t\0\u0001\u0001d\t\0\0\t\u0001\u1509\0\u0002\u1509\u0001\u0003\u1409\u0002\u0004\u1409\u0003\u0005\u1409\u0004\u0006\u1409\u0005\n\u1409\u0006\u000b\u1409\u0007d\u1409\b",
                            objects);
                case SET_MEMOIZED_IS_INITIALIZED:
                    this.memoizedIsInitialized = ((byte) (arg0 == null ? 0 : 1));
                    return null;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return this.memoizedIsInitialized;
                case NEW_MUTABLE_INSTANCE:
                    return new PbUserPhysData();
                case NEW_BUILDER:
                    return new PbUserPhysData.Builder();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<PbUserPhysData> parser = PARSER;
                    if (parser == null) {
                        synchronized (PbUserPhysData.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                        DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
            }
            throw new UnsupportedOperationException();
        }

        public boolean hasBirthday() {
            return (this.bitField0_ & 0x1) != 0;
        }

        public PbUserBirthday getBirthday() {
            return this.birthday_ == null ? PbUserBirthday.getDefaultInstance() : this.birthday_;
        }

        private void setBirthday(PbUserBirthday birthday) {
            birthday.getClass();
            this.birthday_ = birthday;
            this.bitField0_ |= 0x1;
        }

        private void mergeBirthday(PbUserBirthday birthday) {
            birthday.getClass();
            if ((this.birthday_ != null) &&
                    (this.birthday_ != PbUserBirthday.getDefaultInstance())) {
                this.birthday_ = ((PbUserBirthday) ((PbUserBirthday.Builder) PbUserBirthday
                        .newBuilder(this.birthday_)
                        .mergeFrom(birthday)).buildPartial());
            } else {
                this.birthday_ = birthday;
            }
            this.bitField0_ |= 0x1;
        }

        private void clearBirthday() {
            this.birthday_ = null;
            this.bitField0_ &= 0xFFFFFFFE;
        }

        public boolean hasGender() {
            return (this.bitField0_ & 0x2) != 0;
        }

        public PbUserGender getGender() {
            return this.gender_ == null ? PbUserGender.getDefaultInstance() : this.gender_;
        }

        private void setGender(PbUserGender gender) {
            gender.getClass();
            this.gender_ = gender;
            this.bitField0_ |= 0x2;
        }

        private void mergeGender(PbUserGender gender) {
            gender.getClass();
            if ((this.gender_ != null) &&
                    (this.gender_ != PbUserGender.getDefaultInstance())) {
                this.gender_ = ((PbUserGender) ((PbUserGender.Builder) PbUserGender
                        .newBuilder(this.gender_)
                        .mergeFrom(gender)).buildPartial());
            } else {
                this.gender_ = gender;
            }
            this.bitField0_ |= 0x2;
        }

        private void clearGender() {
            this.gender_ = null;
            this.bitField0_ &= 0xFFFFFFFD;
        }

        public boolean hasWeight() {
            return (this.bitField0_ & 0x4) != 0;
        }

        public PbUserWeight getWeight() {
            return this.weight_ == null ? PbUserWeight.getDefaultInstance() : this.weight_;
        }

        private void setWeight(PbUserWeight weight) {
            weight.getClass();
            this.weight_ = weight;
            this.bitField0_ |= 0x4;
        }

        private void mergeWeight(PbUserWeight weight) {
            weight.getClass();
            if ((this.weight_ != null) &&
                    (this.weight_ != PbUserWeight.getDefaultInstance())) {
                this.weight_ = ((PbUserWeight) ((PbUserWeight.Builder) PbUserWeight
                        .newBuilder(this.weight_)
                        .mergeFrom(weight)).buildPartial());
            } else {
                this.weight_ = weight;
            }
            this.bitField0_ |= 0x4;
        }

        private void clearWeight() {
            this.weight_ = null;
            this.bitField0_ &= 0xFFFFFFFB;
        }

        public boolean hasHeight() {
            return (this.bitField0_ & 0x8) != 0;
        }

        public PbUserHeight getHeight() {
            return this.height_ == null ? PbUserHeight.getDefaultInstance() : this.height_;
        }

        private void setHeight(PbUserHeight height) {
            height.getClass();
            this.height_ = height;
            this.bitField0_ |= 0x8;
        }

        private void mergeHeight(PbUserHeight height) {
            height.getClass();
            if ((this.height_ != null) &&
                    (this.height_ != PbUserHeight.getDefaultInstance())) {
                this.height_ = ((PbUserHeight) ((PbUserHeight.Builder) PbUserHeight
                        .newBuilder(this.height_)
                        .mergeFrom(height)).buildPartial());
            } else {
                this.height_ = height;
            }
            this.bitField0_ |= 0x8;
        }

        private void clearHeight() {
            this.height_ = null;
            this.bitField0_ &= 0xFFFFFFF7;
        }

        public boolean hasMaximumHeartrate() {
            return (this.bitField0_ & 0x10) != 0;
        }

        public PbUserHrAttribute getMaximumHeartrate() {
            return this.maximumHeartrate_ == null ? PbUserHrAttribute.getDefaultInstance() : this.maximumHeartrate_;
        }

        private void setMaximumHeartrate(PbUserHrAttribute maximumHeartrate) {
            maximumHeartrate.getClass();
            this.maximumHeartrate_ = maximumHeartrate;
            this.bitField0_ |= 0x10;
        }

        private void mergeMaximumHeartrate(PbUserHrAttribute maximumHeartrate) {
            maximumHeartrate.getClass();
            if ((this.maximumHeartrate_ != null) &&
                    (this.maximumHeartrate_ != PbUserHrAttribute.getDefaultInstance())) {
                this.maximumHeartrate_ = ((PbUserHrAttribute) ((PbUserHrAttribute.Builder) PbUserHrAttribute
                        .newBuilder(this.maximumHeartrate_)
                        .mergeFrom(maximumHeartrate)).buildPartial());
            } else {
                this.maximumHeartrate_ = maximumHeartrate;
            }
            this.bitField0_ |= 0x10;
        }

        private void clearMaximumHeartrate() {
            this.maximumHeartrate_ = null;
            this.bitField0_ &= 0xFFFFFFEF;
        }

        public boolean hasRestingHeartrate() {
            return (this.bitField0_ & 0x20) != 0;
        }

        public PbUserHrAttribute getRestingHeartrate() {
            return this.restingHeartrate_ == null ? PbUserHrAttribute.getDefaultInstance() : this.restingHeartrate_;
        }

        private void setRestingHeartrate(PbUserHrAttribute restingHeartrate) {
            restingHeartrate.getClass();
            this.restingHeartrate_ = restingHeartrate;
            this.bitField0_ |= 0x20;
        }

        private void mergeRestingHeartrate(PbUserHrAttribute restingHeartrate) {
            restingHeartrate.getClass();
            if ((this.restingHeartrate_ != null) &&
                    (this.restingHeartrate_ != PbUserHrAttribute.getDefaultInstance())) {
                this.restingHeartrate_ = ((PbUserHrAttribute) ((PbUserHrAttribute.Builder) PbUserHrAttribute
                        .newBuilder(this.restingHeartrate_)
                        .mergeFrom(restingHeartrate)).buildPartial());
            } else {
                this.restingHeartrate_ = restingHeartrate;
            }
            this.bitField0_ |= 0x20;
        }

        private void clearRestingHeartrate() {
            this.restingHeartrate_ = null;
            this.bitField0_ &= 0xFFFFFFDF;
        }

        public boolean hasVo2Max() {
            return (this.bitField0_ & 0x40) != 0;
        }

        public PbUserVo2Max getVo2Max() {
            return this.vo2Max_ == null ? PbUserVo2Max.getDefaultInstance() : this.vo2Max_;
        }

        private void setVo2Max(PbUserVo2Max vo2Max) {
            vo2Max.getClass();
            this.vo2Max_ = vo2Max;
            this.bitField0_ |= 0x40;
        }

        private void mergeVo2Max(PbUserVo2Max vo2Max) {
            vo2Max.getClass();
            if ((this.vo2Max_ != null) &&
                    (this.vo2Max_ != PbUserVo2Max.getDefaultInstance())) {
                this.vo2Max_ = ((PbUserVo2Max) ((PbUserVo2Max.Builder) PbUserVo2Max
                        .newBuilder(this.vo2Max_)
                        .mergeFrom(vo2Max)).buildPartial());
            } else {
                this.vo2Max_ = vo2Max;
            }
            this.bitField0_ |= 0x40;
        }

        private void clearVo2Max() {
            this.vo2Max_ = null;
            this.bitField0_ &= 0xFFFFFFBF;
        }

        public boolean hasTrainingBackground() {
            return (this.bitField0_ & 0x80) != 0;
        }

        public PbUserTrainingBackground getTrainingBackground() {
            return this.trainingBackground_ == null ? PbUserTrainingBackground.getDefaultInstance() : this.trainingBackground_;
        }

        private void setTrainingBackground(PbUserTrainingBackground trainingBackground) {
            trainingBackground.getClass();
            this.trainingBackground_ = trainingBackground;
            this.bitField0_ |= 0x80;
        }

        private void mergeTrainingBackground(PbUserTrainingBackground trainingBackground) {
            trainingBackground.getClass();
            if ((this.trainingBackground_ != null) &&
                    (this.trainingBackground_ != PbUserTrainingBackground.getDefaultInstance())) {
                this.trainingBackground_ = ((PbUserTrainingBackground) ((PbUserTrainingBackground.Builder) PbUserTrainingBackground
                        .newBuilder(this.trainingBackground_)
                        .mergeFrom(trainingBackground)).buildPartial());
            } else {
                this.trainingBackground_ = trainingBackground;
            }
            this.bitField0_ |= 0x80;
        }

        private void clearTrainingBackground() {
            this.trainingBackground_ = null;
            this.bitField0_ &= 0xFFFFFF7F;
        }

        public boolean hasLastModified() {
            return (this.bitField0_ & 0x100) != 0;
        }

        public Types.PbSystemDateTime getLastModified() {
            return this.lastModified_ == null ? Types.PbSystemDateTime.getDefaultInstance()
                    : this.lastModified_;
        }

        private void setLastModified(Types.PbSystemDateTime lastModified) {
            lastModified.getClass();
            this.lastModified_ = lastModified;
            this.bitField0_ |= 0x100;
        }

        private void mergeLastModified(Types.PbSystemDateTime lastModified) {
            lastModified.getClass();
            if ((this.lastModified_ != null) &&
                    (this.lastModified_ != Types.PbSystemDateTime.getDefaultInstance())) {
                this.lastModified_ = ((Types.PbSystemDateTime) ((Types.PbSystemDateTime.Builder) Types.PbSystemDateTime
                        .newBuilder(this.lastModified_)
                        .mergeFrom(lastModified)).buildPartial());
            } else {
                this.lastModified_ = lastModified;
            }
            this.bitField0_ |= 0x100;
        }

        private void clearLastModified() {
            this.lastModified_ = null;
            this.bitField0_ &= 0xFFFFFEFF;
        }

        /**
         * Protobuf type {@code PbUserPhysData}
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<PbUserPhysData, PbUserPhysData.Builder> implements
                PbUserPhysDataOrBuilder {
            private Builder() {
                super(PbUserPhysData.DEFAULT_INSTANCE);
            }

            /**
             * required .PbUserBirthday birthday = 1;
             */
            public boolean hasBirthday() {
                return ((PbUserPhysData) this.instance).hasBirthday();
            }

            /**
             * required .PbUserBirthday birthday = 1;
             */
            public PbUserBirthday getBirthday() {
                return ((PbUserPhysData) this.instance).getBirthday();
            }

            /**
             * required .PbUserBirthday birthday = 1;
             */
            public PbUserPhysData.Builder setBirthday(PbUserBirthday birthday) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setBirthday(birthday);
                return this;
            }

            /**
             * required .PbUserBirthday birthday = 1;
             */
            public PbUserPhysData.Builder setBirthday(PbUserBirthday.Builder builder) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setBirthday((PbUserBirthday) builder.build());
                return this;
            }

            /**
             * required .PbUserBirthday birthday = 1;
             */
            public PbUserPhysData.Builder mergeBirthday(PbUserBirthday birthday) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).mergeBirthday(birthday);
                return this;
            }

            /**
             * required .PbUserBirthday birthday = 1;
             */
            public PbUserPhysData.Builder clearBirthday() {
                copyOnWrite();
                ((PbUserPhysData) this.instance).clearBirthday();
                return this;
            }

            /**
             * required .PbUserGender gender = 2;
             */
            public boolean hasGender() {
                return ((PbUserPhysData) this.instance).hasGender();
            }

            /**
             * required .PbUserGender gender = 2;
             */
            public PbUserGender getGender() {
                return ((PbUserPhysData) this.instance).getGender();
            }

            /**
             * required .PbUserGender gender = 2;
             */
            public PbUserPhysData.Builder setGender(PbUserGender gender) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setGender(gender);
                return this;
            }

            /**
             * required .PbUserGender gender = 2;
             */
            public PbUserPhysData.Builder setGender(PbUserGender.Builder builder) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setGender((PbUserGender) builder.build());
                return this;
            }

            /**
             * required .PbUserGender gender = 2;
             */
            public PbUserPhysData.Builder mergeGender(PbUserGender gender) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).mergeGender(gender);
                return this;
            }

            /**
             * required .PbUserGender gender = 2;
             */
            public PbUserPhysData.Builder clearGender() {
                copyOnWrite();
                ((PbUserPhysData) this.instance).clearGender();
                return this;
            }

            /**
             * optional .PbUserWeight weight = 3;
             */
            public boolean hasWeight() {
                return ((PbUserPhysData) this.instance).hasWeight();
            }

            /**
             * optional .PbUserWeight weight = 3;
             */
            public PbUserWeight getWeight() {
                return ((PbUserPhysData) this.instance).getWeight();
            }

            /**
             * optional .PbUserWeight weight = 3;
             */
            public PbUserPhysData.Builder setWeight(PbUserWeight weight) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setWeight(weight);
                return this;
            }

            /**
             * optional .PbUserWeight weight = 3;
             */
            public PbUserPhysData.Builder setWeight(PbUserWeight.Builder builder) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setWeight((PbUserWeight) builder.build());
                return this;
            }

            /**
             * optional .PbUserWeight weight = 3;
             */
            public PbUserPhysData.Builder mergeWeight(PbUserWeight weight) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).mergeWeight(weight);
                return this;
            }

            /**
             * optional .PbUserWeight weight = 3;
             */
            public PbUserPhysData.Builder clearWeight() {
                copyOnWrite();
                ((PbUserPhysData) this.instance).clearWeight();
                return this;
            }

            /**
             * optional .PbUserHeight height = 4;
             */
            public boolean hasHeight() {
                return ((PbUserPhysData) this.instance).hasHeight();
            }

            /**
             * optional .PbUserHeight height = 4;
             */
            public PbUserHeight getHeight() {
                return ((PbUserPhysData) this.instance).getHeight();
            }

            /**
             * optional .PbUserHeight height = 4;
             */
            public PbUserPhysData.Builder setHeight(PbUserHeight height) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setHeight(height);
                return this;
            }

            /**
             * optional .PbUserHeight height = 4;
             */
            public PbUserPhysData.Builder setHeight(PbUserHeight.Builder builder) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setHeight((PbUserHeight) builder.build());
                return this;
            }

            /**
             * optional .PbUserHeight height = 4;
             */
            public PbUserPhysData.Builder mergeHeight(PbUserHeight height) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).mergeHeight(height);
                return this;
            }

            /**
             * optional .PbUserHeight height = 4;
             */
            public PbUserPhysData.Builder clearHeight() {
                copyOnWrite();
                ((PbUserPhysData) this.instance).clearHeight();
                return this;
            }

            /**
             * optional .PbUserHrAttribute maximum_heartrate = 5;
             */
            public boolean hasMaximumHeartrate() {
                return ((PbUserPhysData) this.instance).hasMaximumHeartrate();
            }

            /**
             * optional .PbUserHrAttribute maximum_heartrate = 5;
             */
            public PbUserHrAttribute getMaximumHeartrate() {
                return ((PbUserPhysData) this.instance).getMaximumHeartrate();
            }

            /**
             * optional .PbUserHrAttribute maximum_heartrate = 5;
             */
            public PbUserPhysData.Builder setMaximumHeartrate(PbUserHrAttribute maximumHeartrate) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setMaximumHeartrate(maximumHeartrate);
                return this;
            }

            /**
             * optional .PbUserHrAttribute maximum_heartrate = 5;
             */
            public PbUserPhysData.Builder setMaximumHeartrate(PbUserHrAttribute.Builder builder) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setMaximumHeartrate((PbUserHrAttribute) builder.build());
                return this;
            }

            /**
             * optional .PbUserHrAttribute maximum_heartrate = 5;
             */
            public PbUserPhysData.Builder mergeMaximumHeartrate(PbUserHrAttribute maximumHeartrate) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).mergeMaximumHeartrate(maximumHeartrate);
                return this;
            }

            /**
             * optional .PbUserHrAttribute maximum_heartrate = 5;
             */
            public PbUserPhysData.Builder clearMaximumHeartrate() {
                copyOnWrite();
                ((PbUserPhysData) this.instance).clearMaximumHeartrate();
                return this;
            }

            /**
             * optional .PbUserHrAttribute resting_heartrate = 6;
             */
            public boolean hasRestingHeartrate() {
                return ((PbUserPhysData) this.instance).hasRestingHeartrate();
            }

            /**
             * optional .PbUserHrAttribute resting_heartrate = 6;
             */
            public PbUserHrAttribute getRestingHeartrate() {
                return ((PbUserPhysData) this.instance).getRestingHeartrate();
            }

            /**
             * optional .PbUserHrAttribute resting_heartrate = 6;
             */
            public PbUserPhysData.Builder setRestingHeartrate(PbUserHrAttribute restingHeartrate) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setRestingHeartrate(restingHeartrate);
                return this;
            }

            /**
             * optional .PbUserHrAttribute resting_heartrate = 6;
             */
            public PbUserPhysData.Builder setRestingHeartrate(PbUserHrAttribute.Builder builder) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setRestingHeartrate((PbUserHrAttribute) builder.build());
                return this;
            }

            /**
             * optional .PbUserHrAttribute resting_heartrate = 6;
             */
            public PbUserPhysData.Builder mergeRestingHeartrate(PbUserHrAttribute restingHeartrate) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).mergeRestingHeartrate(restingHeartrate);
                return this;
            }

            /**
             * optional .PbUserHrAttribute resting_heartrate = 6;
             */
            public PbUserPhysData.Builder clearRestingHeartrate() {
                copyOnWrite();
                ((PbUserPhysData) this.instance).clearRestingHeartrate();
                return this;
            }

            /**
             * optional .PbUserVo2Max vo2_max = 10;
             */
            public boolean hasVo2Max() {
                return ((PbUserPhysData) this.instance).hasVo2Max();
            }

            /**
             * optional .PbUserVo2Max vo2_max = 10;
             */
            public PbUserVo2Max getVo2Max() {
                return ((PbUserPhysData) this.instance).getVo2Max();
            }

            /**
             * optional .PbUserVo2Max vo2_max = 10;
             */
            public PbUserPhysData.Builder setVo2Max(PbUserVo2Max vo2Max) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setVo2Max(vo2Max);
                return this;
            }

            /**
             * optional .PbUserVo2Max vo2_max = 10;
             */
            public PbUserPhysData.Builder setVo2Max(PbUserVo2Max.Builder builder) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setVo2Max((PbUserVo2Max) builder.build());
                return this;
            }

            /**
             * optional .PbUserVo2Max vo2_max = 10;
             */
            public PbUserPhysData.Builder mergeVo2Max(PbUserVo2Max vo2Max) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).mergeVo2Max(vo2Max);
                return this;
            }

            /**
             * optional .PbUserVo2Max vo2_max = 10;
             */
            public PbUserPhysData.Builder clearVo2Max() {
                copyOnWrite();
                ((PbUserPhysData) this.instance).clearVo2Max();
                return this;
            }

            /**
             * optional .PbUserTrainingBackground training_background = 11;
             */
            public boolean hasTrainingBackground() {
                return ((PbUserPhysData) this.instance).hasTrainingBackground();
            }

            /**
             * optional .PbUserTrainingBackground training_background = 11;
             */
            public PbUserTrainingBackground getTrainingBackground() {
                return ((PbUserPhysData) this.instance).getTrainingBackground();
            }

            /**
             * optional .PbUserTrainingBackground training_background = 11;
             */
            public PbUserPhysData.Builder setTrainingBackground(PbUserTrainingBackground trainingBackground) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setTrainingBackground(trainingBackground);
                return this;
            }

            /**
             * optional .PbUserTrainingBackground training_background = 11;
             */
            public PbUserPhysData.Builder setTrainingBackground(PbUserTrainingBackground.Builder builder) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setTrainingBackground((PbUserTrainingBackground) builder.build());
                return this;
            }

            /**
             * optional .PbUserTrainingBackground training_background = 11;
             */
            public PbUserPhysData.Builder mergeTrainingBackground(PbUserTrainingBackground trainingBackground) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).mergeTrainingBackground(trainingBackground);
                return this;
            }

            /**
             * optional .PbUserTrainingBackground training_background = 11;
             */
            public PbUserPhysData.Builder clearTrainingBackground() {
                copyOnWrite();
                ((PbUserPhysData) this.instance).clearTrainingBackground();
                return this;
            }

            public boolean hasLastModified() {
                return ((PbUserPhysData) this.instance).hasLastModified();
            }

            public Types.PbSystemDateTime getLastModified() {
                return ((PbUserPhysData) this.instance).getLastModified();
            }

            public PbUserPhysData.Builder setLastModified(Types.PbSystemDateTime lastModified) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setLastModified(lastModified);
                return this;
            }

            public PbUserPhysData.Builder setLastModified(Types.PbSystemDateTime.Builder builder) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).setLastModified((Types.PbSystemDateTime) builder.build());
                return this;
            }

            public PbUserPhysData.Builder mergeLastModified(Types.PbSystemDateTime lastModified) {
                copyOnWrite();
                ((PbUserPhysData) this.instance).mergeLastModified(lastModified);
                return this;
            }

            public PbUserPhysData.Builder clearLastModified() {
                copyOnWrite();
                ((PbUserPhysData) this.instance).clearLastModified();
                return this;
            }
        }
    }
}
