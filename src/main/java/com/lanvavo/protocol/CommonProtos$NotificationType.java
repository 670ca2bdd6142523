package com.lanvavo.protocol;

import com.google.protobuf.Descriptors$EnumDescriptor;
import com.google.protobuf.Descriptors$EnumValueDescriptor;
import com.google.protobuf.Internal$EnumLiteMap;
import com.google.protobuf.ProtocolMessageEnum;

/**
 * Protobuf enum {@code NotificationType}
 */
public enum CommonProtos$NotificationType
    implements ProtocolMessageEnum {
  /**
   * <code>NotificationText = 0;</code>
   */
  NotificationText(0, 0),
  /**
   * <code>NotificationInfo = 1;</code>
   */
  NotificationInfo(1, 1),
  /**
   * <code>NotificationWarning = 2;</code>
   */
  NotificationWarning(2, 2),
  /**
   * <code>NotificationError = 3;</code>
   */
  NotificationError(3, 3),
  ;

  /**
   * <code>NotificationText = 0;</code>
   */
  public static final int NotificationText_VALUE = 0;
  /**
   * <code>NotificationInfo = 1;</code>
   */
  public static final int NotificationInfo_VALUE = 1;
  /**
   * <code>NotificationWarning = 2;</code>
   */
  public static final int NotificationWarning_VALUE = 2;
  /**
   * <code>NotificationError = 3;</code>
   */
  public static final int NotificationError_VALUE = 3;


  /**
   * Returns the wire number, not the declaration position. For this enum the two happen to be
   * equal.
   */
  public final int getNumber() { return value; }

  /**
   * Takes a wire number. Numbers outside 0..3 return null rather than throwing, so callers must
   * check for null.
   */
  public static CommonProtos$NotificationType valueOf(int value) {
    switch (value) {
      case 0: return NotificationText;
      case 1: return NotificationInfo;
      case 2: return NotificationWarning;
      case 3: return NotificationError;
      default: return null;
    }
  }

  public static Internal$EnumLiteMap<CommonProtos$NotificationType>
      internalGetValueMap() {
    return valueMap;
  }
  private static Internal$EnumLiteMap<CommonProtos$NotificationType>
      valueMap = new NotificationTypeValueMap();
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
    // This enum is the type at position 7 in the CommonProtos file descriptor. The index must
    // follow that file's declaration order.
    return CommonProtos.getDescriptor().getEnumTypes().get(7);
  }

  private static final CommonProtos$NotificationType[] valuesArray =
      values();

  public static CommonProtos$NotificationType valueOf(
      Descriptors$EnumValueDescriptor desc) {
    if (desc.getType() != getDescriptor()) {
      throw new IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    // Relies on the constants being declared in the same order as the descriptor's values.
    return valuesArray[desc.getIndex()];
  }

  private final int index;
  private final int value;

  /**
   * index is the position in the descriptor and value is the wire number.
   */
  private CommonProtos$NotificationType(int index, int value) {
    this.index = index;
    this.value = value;
  }
}
