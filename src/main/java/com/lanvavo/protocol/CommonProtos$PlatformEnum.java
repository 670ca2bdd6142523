package com.lanvavo.protocol;

import com.google.protobuf.Descriptors$EnumDescriptor;
import com.google.protobuf.Descriptors$EnumValueDescriptor;
import com.google.protobuf.Internal$EnumLiteMap;
import com.google.protobuf.ProtocolMessageEnum;

/**
 * Protobuf enum {@code PlatformEnum}
 */
public enum CommonProtos$PlatformEnum
    implements ProtocolMessageEnum {
  /**
   * <code>Windows = 0;</code>
   */
  Windows(0, 0),
  /**
   * <code>MacOSX = 1;</code>
   */
  MacOSX(1, 1),
  /**
   * <code>Linux = 2;</code>
   */
  Linux(2, 2),
  ;

  /**
   * <code>Windows = 0;</code>
   */
  public static final int Windows_VALUE = 0;
  /**
   * <code>MacOSX = 1;</code>
   */
  public static final int MacOSX_VALUE = 1;
  /**
   * <code>Linux = 2;</code>
   */
  public static final int Linux_VALUE = 2;


  /**
   * Returns the wire number that is written to the stream.
   */
  public final int getNumber() { return value; }

  /**
   * Takes a wire number. Any number other than 0, 1 or 2 returns null, so callers must handle an
   * unknown platform.
   */
  public static CommonProtos$PlatformEnum valueOf(int value) {
    switch (value) {
      case 0: return Windows;
      case 1: return MacOSX;
      case 2: return Linux;
      default: return null;
    }
  }

  public static Internal$EnumLiteMap<CommonProtos$PlatformEnum>
      internalGetValueMap() {
    return valueMap;
  }
  private static Internal$EnumLiteMap<CommonProtos$PlatformEnum>
      valueMap = new PlatformEnumValueMap();
  public final Descriptors$EnumValueDescriptor
      getValueDescriptor() {
    return getDescriptor().getValues().get(index);
  }
  public final Descriptors$EnumDescriptor
      getDescriptorForType() {
    return getDescriptor();
  }
  public static final Descriptors$EnumDescriptor
      getDescriptor() {
    // This enum is the type at position 5 in the CommonProtos file descriptor, so the index
    // depends on declaration order there.
    return CommonProtos.getDescriptor().getEnumTypes().get(5);
  }

  private static final CommonProtos$PlatformEnum[] valuesArray =
      values();

  public static CommonProtos$PlatformEnum valueOf(
      Descriptors$EnumValueDescriptor desc) {
    if (desc.getType() != getDescriptor()) {
      throw new IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    // The descriptor index doubles as the array position, so the constant order must match the
    // descriptor.
    return valuesArray[desc.getIndex()];
  }

  private final int index;
  private final int value;

  private CommonProtos$PlatformEnum(int index, int value) {
    this.index = index;
    this.value = value;
  }
}
