// Stand-in for the heart-rate sensor SDK's protobuf types (not on Maven Central): the two messages
// PhysData refers to, written as protobuf-lite messages.
//   message PbDate { optional uint32 year = 1; optional uint32 month = 2; optional uint32 day = 3; }
//   message PbSystemDateTime { optional PbDate date = 1; optional uint32 hour = 2;
//                              optional uint32 minute = 3; optional uint32 seconds = 4; }
// Fields have no accessors (nothing reads them); they are parsed, merged and written.
package fi.velvotro.remote.representation.protobuf;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

public final class Types {
    private Types() {
    }

    public static final class PbDate extends GeneratedMessageLite<PbDate, PbDate.Builder> {
        private static final PbDate DEFAULT_INSTANCE;
        private static volatile Parser<PbDate> PARSER;
        private int bitField0_;
        private int year_;
        private int month_;
        private int day_;

        static {
            PbDate defaultInstance = new PbDate();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(PbDate.class, defaultInstance);
        }

        private PbDate() {
        }

        public static PbDate getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder(PbDate prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<PbDate, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case BUILD_MESSAGE_INFO:
                    Object[] objects = {"bitField0_", "year_", "month_", "day_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                            "\u0001\u0003\0\u0001\u0001\u0003\u0003\0\0\0\u0001\u100b\0\u0002\u100b\u0001\u0003\u100b\u0002",
                            objects);
                case NEW_MUTABLE_INSTANCE:
                    return new PbDate();
                case NEW_BUILDER:
                    return new Builder();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<PbDate> parser = PARSER;
                    if (parser == null) {
                        synchronized (PbDate.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
            }
            throw new UnsupportedOperationException();
        }
    }

    public static final class PbSystemDateTime extends GeneratedMessageLite<PbSystemDateTime, PbSystemDateTime.Builder> {
        private static final PbSystemDateTime DEFAULT_INSTANCE;
        private static volatile Parser<PbSystemDateTime> PARSER;
        private int bitField0_;
        private PbDate date_;
        private int hour_;
        private int minute_;
        private int seconds_;

        static {
            PbSystemDateTime defaultInstance = new PbSystemDateTime();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(PbSystemDateTime.class, defaultInstance);
        }

        private PbSystemDateTime() {
        }

        public static PbSystemDateTime getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder(PbSystemDateTime prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<PbSystemDateTime, Builder> {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case BUILD_MESSAGE_INFO:
                    Object[] objects = {"bitField0_", "date_", "hour_", "minute_", "seconds_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE,
                            "\u0001\u0004\0\u0001\u0001\u0004\u0004\0\0\0\u0001\u1009\0\u0002\u100b\u0001\u0003\u100b\u0002\u0004\u100b\u0003",
                            objects);
                case NEW_MUTABLE_INSTANCE:
                    return new PbSystemDateTime();
                case NEW_BUILDER:
                    return new Builder();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<PbSystemDateTime> parser = PARSER;
                    if (parser == null) {
                        synchronized (PbSystemDateTime.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
            }
            throw new UnsupportedOperationException();
        }
    }
}
