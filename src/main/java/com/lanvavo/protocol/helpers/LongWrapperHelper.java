/*
 * Wraps a long value in a LongWrapper protocol message.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos.LongWrapper;

public class LongWrapperHelper {

    public static LongWrapper create(long value) {
        return LongWrapper.newBuilder().setValue(value).build();
    }
}
