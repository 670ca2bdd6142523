package com.lanvavo.protocol;

import com.google.protobuf.Descriptors$EnumDescriptor;
import com.google.protobuf.Descriptors$EnumValueDescriptor;
import com.google.protobuf.Internal$EnumLiteMap;
import com.google.protobuf.ProtocolMessageEnum;

/**
 * Protobuf enum {@code Severity}
 */
public enum CommonProtos$Severity
    implements ProtocolMessageEnum {
  /**
   * <code>Severity0 = 1;</code>
   */
  Severity0(0, 1),
  /**
   * <code>Severity1 = 10;</code>
   */
  Severity1(1, 10),
  /**
   * <code>Severity2 = 100;</code>
   */
  Severity2(2, 100),
  /**
   * <code>Severity3 = 1000;</code>
   */
  Severity3(3, 1000),
  /**
   * <code>Severity4 = 10000;</code>
   */
  Severity4(4, 10000),
  /**
   * <code>Severity5 = 100000;</code>
   */
  Severity5(5, 100000),
  /**
   * <code>Severity6 = 1000000;</code>
   */
  Severity6(6, 1000000),
  ;

  /**
   * <code>Severity0 = 1;</code>
   */
  public static final int Severity0_VALUE = 1;
  /**
   * <code>Severity1 = 10;</code>
   */
  public static final int Severity1_VALUE = 10;
  /**
   * <code>Severity2 = 100;</code>
   */
  public static final int Severity2_VALUE = 100;
  /**
   * <code>Severity3 = 1000;</code>
   */
  public static final int Severity3_VALUE = 1000;
  /**
   * <code>Severity4 = 10000;</code>
   */
  public static final int Severity4_VALUE = 10000;
  /**
   * <code>Severity5 = 100000;</code>
   */
  public static final int Severity5_VALUE = 100000;
  /**
   * <code>Severity6 = 1000000;</code>
   */
  public static final int Severity6_VALUE = 1000000;


  /**
   * Returns the wire number, such as 1000 for Severity3, not the position 3.
   */
  public final int getNumber() { return value; }

  /**
   * Takes a wire number, not a position. For example, 1000 gives Severity3, while 3 gives null
   * because only powers of ten from 1 to 1000000 are defined.
   */
  public static CommonProtos$Severity valueOf(int value) {
    switch (value) {
      case 1: return Severity0;
      case 10: return Severity1;
      case 100: return Severity2;
      case 1000: return Severity3;
      case 10000: return Severity4;
      case 100000: return Severity5;
      case 1000000: return Severity6;
      default: return null;
    }
  }

  public static Internal$EnumLiteMap<CommonProtos$Severity>
      internalGetValueMap() {
    return valueMap;
  }
  private static Internal$EnumLiteMap<CommonProtos$Severity>
      valueMap = new SeverityValueMap();
  public final Descriptors$EnumValueDescriptor
      getValueDescriptor() {
    // Looks up by position, because descriptor values are ordered by declaration and not by
    // number.
    return getDescriptor().getValues().get(index);
  }
  public final Descriptors$EnumDescriptor
      getDescriptorForType() {
    return getDescriptor();
  }
  public static final Descriptors$EnumDescriptor
      getDescriptor() {
    // This enum is the type at position 8 in the CommonProtos file descriptor.
    return CommonProtos.getDescriptor().getEnumTypes().get(8);
  }

  private static final CommonProtos$Severity[] valuesArray =
      values();

  public static CommonProtos$Severity valueOf(
      Descriptors$EnumValueDescriptor desc) {
    if (desc.getType() != getDescriptor()) {
      throw new IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    // Uses the descriptor's index, so Severity6 maps to position 6 even though its number is
    // 1000000.
    return valuesArray[desc.getIndex()];
  }

  private final int index;
  private final int value;

  /**
   * index and value differ here. For example, Severity2 has index 2 and value 100.
   */
  private CommonProtos$Severity(int index, int value) {
    this.index = index;
    this.value = value;
  }
}
