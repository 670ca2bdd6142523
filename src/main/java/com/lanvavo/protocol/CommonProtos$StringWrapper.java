package com.lanvavo.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Immutable message with one optional string field, number 1. Presence is tracked apart from the
 * value, so an explicitly set empty string differs from an unset field.
 */
public final class CommonProtos$StringWrapper
extends GeneratedMessage
implements CommonProtos$StringWrapperOrBuilder {
    private static final CommonProtos$StringWrapper DEFAULT_INSTANCE;
    private final UnknownFieldSet unknownFields;

    private CommonProtos$StringWrapper(GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    private CommonProtos$StringWrapper(boolean bl) {
        this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    public static CommonProtos$StringWrapper getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public CommonProtos$StringWrapper getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Parsing constructor used by PARSER. It reads tags until the end of input or an end-group
     * tag. Fields it does not recognise go into unknownFields and are written back out unchanged.
     */
    private CommonProtos$StringWrapper(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        this.initFields();
        boolean bl = false;
        UnknownFieldSet.Builder builder = UnknownFieldSet.newBuilder();
        try {
            while (!bl) {
                int n = codedInputStream.readTag();
                switch (n) {
                    default: {
                        // parseUnknownField returns false on an end-group tag, which also ends
                        // this message.
                        if (!this.parseUnknownField(codedInputStream, builder, extensionRegistryLite, n)) {
                            bl = true;
                        }
                        break;
                    }
                    // readTag returns 0 only at the end of input, which ends the message.
                    case 0: {
                        bl = true;
                        break;
                    }
                    // Tag 10 is field 1 with wire type 2 (length-delimited), since (1 << 3) | 2 =
                    // 10. The raw bytes are stored and decoded to a String only on first access.
                    case 10: {
                        ByteString byteString = codedInputStream.readBytes();
                        int n2 = this.bitField0 | 1;
                        this.bitField0 = n2;
                        this.value = byteString;
                    }
                }
            }
            return;
        }
        catch (InvalidProtocolBufferException invalidProtocolBufferException) {
            throw invalidProtocolBufferException.setUnfinishedMessage(this);
        }
        catch (IOException iOException) {
            // Plain I/O failures are rethrown as the protobuf exception, so callers handle one
            // type, and the partly filled message stays attached.
            throw new InvalidProtocolBufferException(iOException.getMessage()).setUnfinishedMessage(this);
        }
        finally {
            // This also runs on failure, so the unfinished message attached to the exception still
            // holds the unknown fields read so far.
            this.unknownFields = builder.build();
            this.makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return CommonProtos.StringWrapperDescriptor;
    }

    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return CommonProtos.StringWrapperFieldAccessorTable.ensureFieldAccessorsInitialized(CommonProtos$StringWrapper.class, CommonProtos$StringWrapper$Builder.class);
    }

    public static Parser<CommonProtos$StringWrapper> PARSER = new AbstractParser<CommonProtos$StringWrapper>(){

        @Override
        public CommonProtos$StringWrapper parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return new CommonProtos$StringWrapper(codedInputStream, extensionRegistryLite);
        }
    };
    int bitField0;
    public static final int VALUE_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString. The accessors below switch between the two and cache
     * whichever form was last requested.
     */
    Object value;

    public Parser<CommonProtos$StringWrapper> getParserForType() {
        return PARSER;
    }

    @Override
    public boolean hasValue() {
        // Bit 0 of bitField0 records that field 1 was present in the input or set by a builder.
        return (this.bitField0 & 1) == 1;
    }

    @Override
    public String getValue() {
        Object object = this.value;
        if (object instanceof String) {
            return (String)object;
        }
        // The decoded String replaces the bytes only if they are valid UTF-8. Otherwise the
        // original bytes are kept, so reserializing does not replace malformed sequences.
        ByteString byteString = (ByteString)object;
        String string = byteString.toStringUtf8();
        if (byteString.isValidUtf8()) {
            this.value = string;
        }
        return string;
    }

    @Override
    public ByteString getValueBytes() {
        Object object = this.value;
        if (object instanceof String) {
            // Caches the encoded form so repeated serialization does not encode the string again.
            ByteString byteString = ByteString.copyFromUtf8((String)object);
            this.value = byteString;
            return byteString;
        }
        return (ByteString)object;
    }

    private void initFields() {
        this.value = "";
    }

    /**
     * -1 means not yet computed. There are no required fields, so the check always ends up true.
     */
    private byte memoizedIsInitialized = -1;

    public final boolean isInitialized() {
        byte by = this.memoizedIsInitialized;
        if (by == 1) {
            return true;
        }
        if (by == 0) {
            return false;
        }
        this.memoizedIsInitialized = 1;
        return true;
    }

    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Computes and caches the size before writing anything.
        this.getSerializedSize();
        if ((this.bitField0 & 1) == 1) {
            codedOutputStream.writeBytes(1, this.getValueBytes());
        }
        this.getUnknownFields().writeTo(codedOutputStream);
    }

    /**
     * -1 marks the size as not yet computed. The cached value stays valid because the encoded
     * contents do not change after construction.
     */
    private int memoizedSerializedSize = -1;

    public int getSerializedSize() {
        int n = this.memoizedSerializedSize;
        if (n != -1) {
            return n;
        }
        n = 0;
        if ((this.bitField0 & 1) == 1) {
            // For "abc" this is 1 tag byte + 1 length byte + 3 data bytes = 5.
            n += CodedOutputStream.computeBytesSize(1, this.getValueBytes());
        }
        n += this.getUnknownFields().getSerializedSize();
        this.memoizedSerializedSize = n;
        return n;
    }

    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof CommonProtos$StringWrapper)) {
            return super.equals(object);
        }
        CommonProtos$StringWrapper commonProtos$StringWrapper = (CommonProtos$StringWrapper)object;
        boolean bl = true;
        bl = bl && this.hasValue() == commonProtos$StringWrapper.hasValue();
        if (this.hasValue()) {
            // Compares decoded strings, so two messages with the same text are equal whichever
            // form each currently caches.
            bl = bl && this.getValue().equals(commonProtos$StringWrapper.getValue());
        }
        return bl && this.getUnknownFields().equals(commonProtos$StringWrapper.getUnknownFields());
    }

    public int hashCode() {
        // 0 means not yet computed, so a message whose hash happens to be 0 is rehashed on every
        // call.
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        }
        int n = 19;
        n = 41 * n + this.getDescriptorForType().hashCode();
        if (this.hasValue()) {
            // Mixing in the field number keeps a set field from hashing like its bare value.
            n = 37 * n + 1;
            n = 53 * n + this.getValue().hashCode();
        }
        n = 29 * n + this.getUnknownFields().hashCode();
        this.memoizedHashCode = n;
        return n;
    }

    public static CommonProtos$StringWrapper parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static CommonProtos$StringWrapper parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    public static CommonProtos$StringWrapper parseFrom(byte[] byArray) throws InvalidProtocolBufferException {
        return (CommonProtos$StringWrapper)PARSER.parseFrom(byArray);
    }

    public static CommonProtos$StringWrapper parseFrom(byte[] byArray, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byArray, extensionRegistryLite);
    }

    public static CommonProtos$StringWrapper parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(inputStream);
    }

    public static CommonProtos$StringWrapper parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(inputStream, extensionRegistryLite);
    }

    public static CommonProtos$StringWrapper parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return PARSER.parseDelimitedFrom(inputStream);
    }

    public static CommonProtos$StringWrapper parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseDelimitedFrom(inputStream, extensionRegistryLite);
    }

    public static CommonProtos$StringWrapper parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(codedInputStream);
    }

    public static CommonProtos$StringWrapper parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(codedInputStream, extensionRegistryLite);
    }

    public static CommonProtos$StringWrapper$Builder newBuilder() {
        return CommonProtos$StringWrapper$Builder.create();
    }

    public CommonProtos$StringWrapper$Builder newBuilderForType() {
        return CommonProtos$StringWrapper.newBuilder();
    }

    public static CommonProtos$StringWrapper$Builder newBuilder(CommonProtos$StringWrapper commonProtos$StringWrapper) {
        return CommonProtos$StringWrapper.newBuilder().mergeFrom(commonProtos$StringWrapper);
    }

    public CommonProtos$StringWrapper$Builder toBuilder() {
        return CommonProtos$StringWrapper.newBuilder(this);
    }

    protected CommonProtos$StringWrapper$Builder newBuilderForType(GeneratedMessage.BuilderParent builderParent) {
        return new CommonProtos$StringWrapper$Builder(builderParent);
    }

    static {
        // Built without a builder and given default field values. hasValue is false on it.
        DEFAULT_INSTANCE = new CommonProtos$StringWrapper(true);
        DEFAULT_INSTANCE.initFields();
    }
}
