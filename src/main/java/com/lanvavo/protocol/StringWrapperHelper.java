/*
 * Wraps a possibly null string in a StringWrapper; a null leaves the value unset, since protobuf
 * setters reject null.
 */
package com.lanvavo.protocol;

public class StringWrapperHelper {

    /**
     * A null value is left unset.
     */
    public static CommonProtos.StringWrapper create(String value) {
        CommonProtos.StringWrapper.Builder wrapper = CommonProtos.StringWrapper.newBuilder();
        if (value != null) {
            wrapper.setValue(value);
        }
        return wrapper.build();
    }
}
