/*
 * Hands out BoolWrapper messages from two instances built once at class load, so create never
 * allocates. Because built protobuf messages are immutable, every caller can share the same two
 * objects.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos.BoolWrapper;

public class BoolWrapperHelper {
    private static final BoolWrapper TRUE = buildWrapper(true);
    private static final BoolWrapper FALSE = buildWrapper(false);

    public static BoolWrapper create(boolean value) {
        return value ? TRUE : FALSE;
    }
    
    private static BoolWrapper buildWrapper(boolean value) {
        BoolWrapper.Builder boolWrapper = BoolWrapper.newBuilder();
        boolWrapper.setValue(value);
        return boolWrapper.build();
    }    
}
