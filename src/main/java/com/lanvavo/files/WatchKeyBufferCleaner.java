/*
 * Reaches by reflection into the JDK's Windows watch-key internals and swaps a key's native buffer
 * cleaner for an empty one, so that buffer is no longer freed by its own cleaner.
 */
package com.lanvavo.files;

import java.lang.reflect.Field;
import java.nio.file.WatchKey;

import java.lang.ref.Cleaner;

class WatchKeyBufferCleaner {

    /**
     * Both lookups run when the class loads; a missing class or field, or refused access, fails
     * initialization with an IllegalStateException as the cause.
     */
    private static final Field bufferField = findField("sun.nio.fs.WindowsWatchService$WindowsWatchKey", "buffer");
    private static final Field cleanerField = findField("sun.nio.fs.NativeBuffer", "cleaner");
    /**
     * A cleaner with nothing registered, so it never cleans anything.
     */
    private static final Cleaner dummyCleaner = Cleaner.create();

    private static Field findField(String className, String field) {
        try {
            Class<?> cls = Class.forName(className);
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            return f;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void releaseBuffer(WatchKey key) {
        try {
            Object buffer = bufferField.get(key);
            cleanerField.set(buffer, dummyCleaner);
        } catch (IllegalAccessException e) {
            // should not happen since we turned access on earlier
            throw new IllegalStateException(e);
        }
    }
}
