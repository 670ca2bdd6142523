package com.lanvavo.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Immutable message with one optional signed 64-bit ID, field number 1. hasId tells an unset field
 * from an explicit 0, since getId returns 0 for both.
 */
public final class CommonProtos$UserID
extends GeneratedMessage
implements CommonProtos$UserIDOrBuilder {
    private static final CommonProtos$UserID DEFAULT_INSTANCE;
    private final UnknownFieldSet unknownFields;

    private CommonProtos$UserID(GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    private CommonProtos$UserID(boolean bl) {
        this.unknownFields = UnknownFieldSet.getDefaultInstance();
    }

    public static CommonProtos$UserID getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public CommonProtos$UserID getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Parsing constructor used by PARSER. It reads tags until the end of input or an end-group
     * tag. Unrecognised fields go into unknownFields and are written back out unchanged.
     */
    private CommonProtos$UserID(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        this.initFields();
        boolean bl = false;
        UnknownFieldSet.Builder builder = UnknownFieldSet.newBuilder();
        try {
            while (!bl) {
                int n = codedInputStream.readTag();
                switch (n) {
                    default: {
                        // parseUnknownField returns false on an end-group tag, which ends this
                        // message.
                        if (!this.parseUnknownField(codedInputStream, builder, extensionRegistryLite, n)) {
                            bl = true;
                        }
                        break;
                    }
                    // readTag returns 0 only at the end of input.
                    case 0: {
                        bl = true;
                        break;
                    }
                    // Tag 8 is field 1 with wire type 0 (varint), since (1 << 3) | 0 = 8. The
                    // presence bit is set before the read, so it is still set, with id 0, on the
                    // unfinished message if the read fails.
                    case 8: {
                        int n2 = this.bitField0 | 1;
                        this.bitField0 = n2;
                        this.id = codedInputStream.readInt64();
                    }
                }
            }
            return;
        }
        catch (InvalidProtocolBufferException invalidProtocolBufferException) {
            throw invalidProtocolBufferException.setUnfinishedMessage(this);
        }
        catch (IOException iOException) {
            // I/O failures become the protobuf exception type, with the partial message attached.
            throw new InvalidProtocolBufferException(iOException.getMessage()).setUnfinishedMessage(this);
        }
        finally {
            // This also runs on failure, so the partial message keeps the unknown fields read so
            // far.
            this.unknownFields = builder.build();
            this.makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return CommonProtos.UserIDDescriptor;
    }

    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return CommonProtos.UserIDFieldAccessorTable.ensureFieldAccessorsInitialized(CommonProtos$UserID.class, CommonProtos$UserID$Builder.class);
    }

    public static Parser<CommonProtos$UserID> PARSER = new AbstractParser<CommonProtos$UserID>(){

        @Override
        public CommonProtos$UserID parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return new CommonProtos$UserID(codedInputStream, extensionRegistryLite);
        }
    };
    int bitField0;
    public static final int ID_FIELD_NUMBER = 1;
    long id;

    public Parser<CommonProtos$UserID> getParserForType() {
        return PARSER;
    }

    @Override
    public boolean hasId() {
        // Bit 0 of bitField0 marks field 1 as present.
        return (this.bitField0 & 1) == 1;
    }

    @Override
    public long getId() {
        return this.id;
    }

    private void initFields() {
        this.id = 0L;
    }

    /**
     * -1 means not yet computed. There are no required fields, so the result is always true.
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
            codedOutputStream.writeInt64(1, this.id);
        }
        this.getUnknownFields().writeTo(codedOutputStream);
    }

    /**
     * -1 means not yet computed. The cache stays valid because the fields never change after
     * construction.
     */
    private int memoizedSerializedSize = -1;

    public int getSerializedSize() {
        int n = this.memoizedSerializedSize;
        if (n != -1) {
            return n;
        }
        n = 0;
        if ((this.bitField0 & 1) == 1) {
            // Varint size depends on magnitude. ID 300 takes 1 tag byte + 2 data bytes = 3, while
            // any negative ID takes 1 + 10 = 11.
            n += CodedOutputStream.computeInt64Size(1, this.id);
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
        if (!(object instanceof CommonProtos$UserID)) {
            return super.equals(object);
        }
        CommonProtos$UserID commonProtos$UserID = (CommonProtos$UserID)object;
        boolean bl = true;
        bl = bl && this.hasId() == commonProtos$UserID.hasId();
        if (this.hasId()) {
            bl = bl && this.getId() == commonProtos$UserID.getId();
        }
        return bl && this.getUnknownFields().equals(commonProtos$UserID.getUnknownFields());
    }

    public int hashCode() {
        // 0 means not yet computed, so a hash that comes out as 0 is recomputed on each call.
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        }
        int n = 19;
        n = 41 * n + this.getDescriptorForType().hashCode();
        if (this.hasId()) {
            // Mixing in the field number keeps a set field from hashing like its bare value.
            n = 37 * n + 1;
            // hashLong folds the 64-bit ID into an int as (int)(id ^ (id >>> 32)).
            n = 53 * n + Internal.hashLong(this.getId());
        }
        n = 29 * n + this.getUnknownFields().hashCode();
        this.memoizedHashCode = n;
        return n;
    }

    public static CommonProtos$UserID parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString);
    }

    public static CommonProtos$UserID parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byteString, extensionRegistryLite);
    }

    public static CommonProtos$UserID parseFrom(byte[] byArray) throws InvalidProtocolBufferException {
        return (CommonProtos$UserID)PARSER.parseFrom(byArray);
    }

    public static CommonProtos$UserID parseFrom(byte[] byArray, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(byArray, extensionRegistryLite);
    }

    public static CommonProtos$UserID parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(inputStream);
    }

    public static CommonProtos$UserID parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(inputStream, extensionRegistryLite);
    }

    public static CommonProtos$UserID parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return PARSER.parseDelimitedFrom(inputStream);
    }

    public static CommonProtos$UserID parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseDelimitedFrom(inputStream, extensionRegistryLite);
    }

    public static CommonProtos$UserID parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(codedInputStream);
    }

    public static CommonProtos$UserID parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(codedInputStream, extensionRegistryLite);
    }

    public static CommonProtos$UserID$Builder newBuilder() {
        return CommonProtos$UserID$Builder.create();
    }

    public CommonProtos$UserID$Builder newBuilderForType() {
        return CommonProtos$UserID.newBuilder();
    }

    public static CommonProtos$UserID$Builder newBuilder(CommonProtos$UserID commonProtos$UserID) {
        return CommonProtos$UserID.newBuilder().mergeFrom(commonProtos$UserID);
    }

    public CommonProtos$UserID$Builder toBuilder() {
        return CommonProtos$UserID.newBuilder(this);
    }

    protected CommonProtos$UserID$Builder newBuilderForType(GeneratedMessage.BuilderParent builderParent) {
        return new CommonProtos$UserID$Builder(builderParent);
    }

    static {
        // Built without a builder and given default values. hasId is false on it.
        DEFAULT_INSTANCE = new CommonProtos$UserID(true);
        DEFAULT_INSTANCE.initFields();
    }
}
