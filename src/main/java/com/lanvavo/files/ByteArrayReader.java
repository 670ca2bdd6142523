/*
 * Reads a whole file into a byte array, starting from a size hint and doubling the buffer whenever
 * it fills; FileUtil.readAllBytes supplies the hint and the probe flag and runs each call through
 * a retryer, so every call opens and closes its own stream.
 */
package com.lanvavo.files;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;

final class ByteArrayReader implements Callable<byte[]> {
    final Path path;
    final int initialSize;
    final boolean probeEof;

    ByteArrayReader(Path path, int initialSize, boolean probeEof) {
        this.path = path;
        this.initialSize = initialSize;
        this.probeEof = probeEof;
    }

    public byte[] call() throws IOException {
        InputStream stream = FileUtil.openStream(path);
        Throwable primaryFailure = null;
        try {
            int bufferSize = this.initialSize;
            int offset = 0;
            int len = bufferSize;
            int read;
            byte[] buff = new byte[bufferSize];
            // Each read asks for the remaining free space; a 0 or -1 return ends the loop, so an
            // initialSize of 0 yields an empty array without reading any data.
            while ((read = stream.read(buff, offset, len)) > 0) {
                offset += read;
                len -= read;
                if (len == 0) {
                    int newByte = -1;
                    if (probeEof) {
                        // When the hint equals the real size, reading one byte detects EOF without
                        // growing the buffer, e.g. a 4-byte file with hint 4 returns the 4-byte
                        // buffer as is.
                        newByte = stream.read();
                        if (newByte == -1) { // EOF found, so we're done.
                            return buff;
                        }
                    }
                    int newSize = bufferSize << 1;
                    len = newSize - bufferSize;
                    buff = Arrays.copyOf(buff, newSize);
                    // A probed byte goes right after the old data: hint 4 on a file grown to 6
                    // bytes doubles to 8, stores the probed byte at index 4 and leaves 3 free; the
                    // final copy then trims to 6.
                    if (newByte > -1) {
                        buff[offset++] = (byte) newByte;
                        --len;
                    }
                    bufferSize = newSize;
                }
            }
            if (bufferSize == offset) {
                return buff;
            }
            return Arrays.copyOf(buff, offset);
        } catch (Throwable readFailure) {
            primaryFailure = readFailure;
            throw readFailure;
        } finally {
            if (stream != null) {
                if (primaryFailure != null) {
                    try {
                        stream.close();
                    } catch (Throwable closeFailure) {
                        primaryFailure.addSuppressed(closeFailure);
                    }
                } else {
                    stream.close();
                }
            }
        }
    }

}
