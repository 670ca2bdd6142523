package com.lanvavo.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors$Descriptor;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.GeneratedMessage$Builder;
import com.google.protobuf.GeneratedMessage$BuilderParent;
import com.google.protobuf.GeneratedMessage$FieldAccessorTable;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.UnknownFieldSet$Builder;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Immutable message with two optional fields: storingNodeId (field 1) and offlineTime (field 2).
 * Bits in bitField0_ record which fields were set, so an unset field still reads as its default.
 */
public  final class CommonProtos$NodeOfflineTime extends GeneratedMessage
        implements CommonProtos$NodeOfflineTimeOrBuilder {
  private CommonProtos$NodeOfflineTime(GeneratedMessage$Builder<?> builder) {
    super(builder);
    this.unknownFields = builder.getUnknownFields();
  }
  /**
   * Used only to build the shared default instance in the static block. Fields are filled
   * afterwards by initFields, not here.
   */
  private CommonProtos$NodeOfflineTime(boolean noInit) {
    this.unknownFields = UnknownFieldSet.getDefaultInstance();
  }

  private static final CommonProtos$NodeOfflineTime defaultInstance;
public static CommonProtos$NodeOfflineTime getDefaultInstance() {
  return defaultInstance;
}

public CommonProtos$NodeOfflineTime getDefaultInstanceForType() {
  return defaultInstance;
}

private final UnknownFieldSet unknownFields;
@Override
public final UnknownFieldSet
    getUnknownFields() {
  return this.unknownFields;
}
private CommonProtos$NodeOfflineTime(
    CodedInputStream input,
    ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException {
  // Start from defaults so that fields absent from the input read as a default NodeID and 0.0.
  initFields();
  int mutable_bitField0_ = 0;
  UnknownFieldSet$Builder unknownFields =
      UnknownFieldSet.newBuilder();
  try {
    boolean done = false;
    while (!done) {
      int tag = input.readTag();
      switch (tag) {
        // A tag of 0 means the input has ended.
        case 0:
          done = true;
          break;
        default: {
          // parseUnknownField returns false on an end-group tag, which ends this message. Other
          // unknown fields are kept and written out again by writeTo.
          if (!parseUnknownField(input, unknownFields,
                                 extensionRegistry, tag)) {
            done = true;
          }
          break;

        }
        // Tag 10 is field 1 with the length-delimited wire type: (1 << 3) | 2. If field 1 appears
        // more than once, the later copy is merged into the earlier one instead of replacing it.
        case 10: {
          CommonProtos$NodeID$Builder subBuilder = null;
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            subBuilder = storingNodeId_.toBuilder();
          }
          storingNodeId_ = input.readMessage(CommonProtos$NodeID.PARSER, extensionRegistry);
          if (subBuilder != null) {
            subBuilder.mergeFrom(storingNodeId_);
            storingNodeId_ = subBuilder.buildPartial();
          }
          bitField0_ |= 0x00000001;
          break;
        }
        // Tag 17 is field 2 with the 64-bit wire type: (2 << 3) | 1. A repeated occurrence simply
        // overwrites the earlier value.
        case 17: {
          bitField0_ |= 0x00000002;
          offlineTime_ = input.readDouble();
          break;
        }
      }
    }
  } catch (InvalidProtocolBufferException e) {
    // Attaches whatever was parsed so far to the exception, so callers can inspect the partial
    // message.
    throw e.setUnfinishedMessage(this);
  } catch (IOException e) {
    throw new InvalidProtocolBufferException(
        e.getMessage()).setUnfinishedMessage(this);
  } finally {
    // Runs on failure too, so the unfinished message still carries the unknown fields read before
    // the error.
    this.unknownFields = unknownFields.build();
    makeExtensionsImmutable();
  }
}
public static final Descriptors$Descriptor
    getDescriptor() {
  return CommonProtos.NodeOfflineTimeDescriptor;
}

protected GeneratedMessage$FieldAccessorTable
    internalGetFieldAccessorTable() {
  return CommonProtos.NodeOfflineTimeFieldAccessorTable
      .ensureFieldAccessorsInitialized(
          CommonProtos$NodeOfflineTime.class, CommonProtos$NodeOfflineTime$Builder.class);
}

public static Parser<CommonProtos$NodeOfflineTime> PARSER =
    new NodeOfflineTimeParser();

/**
 * Bit 0x1 means storingNodeId is set, and bit 0x2 means offlineTime is set.
 */
int bitField0_;
// optional .NodeID storingNodeId = 1;
public static final int STORING_NODE_ID_FIELD_NUMBER = 1;
CommonProtos$NodeID storingNodeId_;
/**
  * <code>optional .NodeID storingNodeId = 1;</code>
  */
public boolean hasStoringNodeId() {
  return ((bitField0_ & 0x00000001) == 0x00000001);
}
/**
  * <code>optional .NodeID storingNodeId = 1;</code>
  */
public CommonProtos$NodeID getStoringNodeId() {
  return storingNodeId_;
}
/**
  * <code>optional .NodeID storingNodeId = 1;</code>
  */
public CommonProtos$NodeIDOrBuilder getStoringNodeIdOrBuilder() {
  return storingNodeId_;
}

// optional double offlineTime = 2;
public static final int OFFLINE_TIME_FIELD_NUMBER = 2;
double offlineTime_;
/**
  * <code>optional double offlineTime = 2;</code>
  */
public boolean hasOfflineTime() {
  return ((bitField0_ & 0x00000002) == 0x00000002);
}
/**
  * <code>optional double offlineTime = 2;</code>
  */
public double getOfflineTime() {
  return offlineTime_;
}

private void initFields() {
  storingNodeId_ = CommonProtos$NodeID.getDefaultInstance();
  offlineTime_ = 0D;
}
/**
 * -1 means not yet computed. This message has no required fields, so the check always settles at 1
 * (true).
 */
private byte memoizedIsInitialized = -1;
public final boolean isInitialized() {
  byte isInitialized = memoizedIsInitialized;
  if (isInitialized == 1) return true;
  if (isInitialized == 0) return false;

  memoizedIsInitialized = 1;
  return true;
}

public void writeTo(CodedOutputStream output)
                    throws IOException {
  // Computes and caches sizes first, so that nested length prefixes written by writeMessage are
  // already known.
  getSerializedSize();
  if (((bitField0_ & 0x00000001) == 0x00000001)) {
    output.writeMessage(1, storingNodeId_);
  }
  if (((bitField0_ & 0x00000002) == 0x00000002)) {
    output.writeDouble(2, offlineTime_);
  }
  getUnknownFields().writeTo(output);
}

/**
 * -1 means not yet computed. The cache stays valid because the message never changes after it is
 * built.
 */
private int memoizedSerializedSize = -1;
public int getSerializedSize() {
  int size = memoizedSerializedSize;
  if (size != -1) return size;

  size = 0;
  if (((bitField0_ & 0x00000001) == 0x00000001)) {
    size += CodedOutputStream
      .computeMessageSize(1, storingNodeId_);
  }
  if (((bitField0_ & 0x00000002) == 0x00000002)) {
    size += CodedOutputStream
      .computeDoubleSize(2, offlineTime_);
  }
  size += getUnknownFields().getSerializedSize();
  memoizedSerializedSize = size;
  return size;
}

@Override
protected Object writeReplace()
    throws ObjectStreamException {
  return super.writeReplace();
}

@Override
public boolean equals(final Object obj) {
  if (obj == this) {
   return true;
  }
  if (!(obj instanceof CommonProtos$NodeOfflineTime)) {
    // A different type is never equal to this message, whatever the other fields hold.
    return super.equals(obj);
  }
  CommonProtos$NodeOfflineTime other = (CommonProtos$NodeOfflineTime) obj;

  boolean result = true;
  result = result && (hasStoringNodeId() == other.hasStoringNodeId());
  if (hasStoringNodeId()) {
    result = result && getStoringNodeId()
        .equals(other.getStoringNodeId());
  }
  result = result && (hasOfflineTime() == other.hasOfflineTime());
  if (hasOfflineTime()) {
    // Doubles are compared by their bit patterns, so NaN equals NaN and 0.0 differs from -0.0.
    // This matches hashCode.
    result = result && (Double.doubleToLongBits(getOfflineTime())
        == Double.doubleToLongBits(other.getOfflineTime()));
  }
  result = result &&
      getUnknownFields().equals(other.getUnknownFields());
  return result;
}

@Override
public int hashCode() {
  // 0 means not yet computed, so a hash that really is 0 is recomputed on every call.
  if (memoizedHashCode != 0) {
    return memoizedHashCode;
  }
  int hash = 19;
  hash = (41 * hash) + getDescriptorForType().hashCode();
  if (hasStoringNodeId()) {
    // Mixing in the field number keeps equal values stored in different fields from hashing alike.
    hash = (37 * hash) + STORING_NODE_ID_FIELD_NUMBER;
    hash = (53 * hash) + getStoringNodeId().hashCode();
  }
  if (hasOfflineTime()) {
    hash = (37 * hash) + OFFLINE_TIME_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        Double.doubleToLongBits(getOfflineTime()));
  }
  hash = (29 * hash) + getUnknownFields().hashCode();
  memoizedHashCode = hash;
  return hash;
}

public static CommonProtos$NodeOfflineTime parseFrom(
    ByteString data)
    throws InvalidProtocolBufferException {
  return PARSER.parseFrom(data);
}
public static CommonProtos$NodeOfflineTime parseFrom(
    ByteString data,
    ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException {
  return PARSER.parseFrom(data, extensionRegistry);
}
public static CommonProtos$NodeOfflineTime parseFrom(byte[] data)
    throws InvalidProtocolBufferException {
  return PARSER.parseFrom(data);
}
public static CommonProtos$NodeOfflineTime parseFrom(
    byte[] data,
    ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException {
  return PARSER.parseFrom(data, extensionRegistry);
}
public static CommonProtos$NodeOfflineTime parseFrom(InputStream input)
    throws InvalidProtocolBufferException {
  return PARSER.parseFrom(input);
}
public static CommonProtos$NodeOfflineTime parseFrom(
    InputStream input,
    ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException {
  return PARSER.parseFrom(input, extensionRegistry);
}
public static CommonProtos$NodeOfflineTime parseDelimitedFrom(InputStream input)
    throws InvalidProtocolBufferException {
  return PARSER.parseDelimitedFrom(input);
}
public static CommonProtos$NodeOfflineTime parseDelimitedFrom(
    InputStream input,
    ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException {
  return PARSER.parseDelimitedFrom(input, extensionRegistry);
}
public static CommonProtos$NodeOfflineTime parseFrom(
    CodedInputStream input)
    throws InvalidProtocolBufferException {
  return PARSER.parseFrom(input);
}
public static CommonProtos$NodeOfflineTime parseFrom(
    CodedInputStream input,
    ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException {
  return PARSER.parseFrom(input, extensionRegistry);
}

public static CommonProtos$NodeOfflineTime$Builder newBuilder() { return CommonProtos$NodeOfflineTime$Builder.create(); }
public CommonProtos$NodeOfflineTime$Builder newBuilderForType() { return newBuilder(); }
public static CommonProtos$NodeOfflineTime$Builder newBuilder(CommonProtos$NodeOfflineTime prototype) {
  return newBuilder().mergeFrom(prototype);
}
public CommonProtos$NodeOfflineTime$Builder toBuilder() { return newBuilder(this); }

@Override
protected CommonProtos$NodeOfflineTime$Builder newBuilderForType(
    GeneratedMessage$BuilderParent parent) {
  CommonProtos$NodeOfflineTime$Builder builder = new CommonProtos$NodeOfflineTime$Builder(parent);
  return builder;
}
  static {
    // The default instance has no fields set, so hasStoringNodeId() and hasOfflineTime() are both
    // false.
    defaultInstance = new CommonProtos$NodeOfflineTime(true);
    defaultInstance.initFields();
  }

}
