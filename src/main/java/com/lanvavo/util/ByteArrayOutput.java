package com.lanvavo.util;

import java.io.ByteArrayOutputStream;

/** An in-memory output stream whose bytes are read back with {@link #toByteArray()}. */
public class ByteArrayOutput extends ByteArrayOutputStream {

    public ByteArrayOutput(int initialSize) {
        super(initialSize);
    }
}
