package androidx.health.platform.client.proto;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class j2_2 extends GeneratedMessageLite implements f1_2 {
    private static final j2_2 DEFAULT_INSTANCE;
    public static final int DATA_POINT_FIELD_NUMBER = 1;
    private static volatile Parser PARSER;
    private Internal.ProtobufList dataPoint_ = GeneratedMessageLite.emptyProtobufList();

    private void addAllDataPoint(Iterable<? extends s_2> values) {
        ensureDataPointIsMutable();
        AbstractMessageLite.addAll(values, this.dataPoint_);
    }

    private void addDataPoint(int index, s_2 value) {
        value.getClass();
        ensureDataPointIsMutable();
        this.dataPoint_.add(index, value);
    }

    private void addDataPoint(s_2 value) {
        value.getClass();
        ensureDataPointIsMutable();
        this.dataPoint_.add(value);
    }

    private void clearDataPoint() {
        this.dataPoint_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void ensureDataPointIsMutable() {
        Internal.ProtobufList protobufList = this.dataPoint_;
        if (!protobufList.isModifiable()) {
            this.dataPoint_ = GeneratedMessageLite.mutableCopy(protobufList);
        }
    }

    public static j2_2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static j2_2 parseDelimitedFrom(InputStream input) throws IOException {
        return (j2_2) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static j2_2 parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (j2_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void removeDataPoint(int index) {
        ensureDataPointIsMutable();
        this.dataPoint_.remove(index);
    }

    private void setDataPoint(int index, s_2 value) {
        value.getClass();
        ensureDataPointIsMutable();
        this.dataPoint_.set(index, value);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static j2_2 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (j2_2) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static j2_2 parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (j2_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    private j2_2() {
    }

    public static Builder newBuilder(j2_2 prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static j2_2 parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (j2_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new j2_2();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"dataPoint_", s_2.class};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (j2_2.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                    return parser;
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public List getDataPointList() {
        return this.dataPoint_;
    }

    public static final class Builder extends GeneratedMessageLite.Builder implements f1_2 {
        public Builder addAllDataPoint(Iterable<? extends s_2> values) {
            copyOnWrite();
            ((j2_2) this.instance).addAllDataPoint(values);
            return this;
        }

        private Builder() {
            super(j2_2.DEFAULT_INSTANCE);
        }
    }

    static {
        j2_2 defaultInstance = new j2_2();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(j2_2.class, defaultInstance);
    }

    public static j2_2 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (j2_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static j2_2 parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (j2_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static j2_2 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (j2_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static j2_2 parseFrom(InputStream input) throws IOException {
        return (j2_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static j2_2 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (j2_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static j2_2 parseFrom(CodedInputStream input) throws IOException {
        return (j2_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static j2_2 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (j2_2) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
