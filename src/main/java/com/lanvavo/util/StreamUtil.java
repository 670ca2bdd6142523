package com.lanvavo.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream copying. */
public final class StreamUtil {

    private StreamUtil() {
    }

    /** Copies all of in to out, flushes out, and closes both streams. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream source = in; OutputStream target = out) {
            source.transferTo(target);
            target.flush();
        }
    }
}
