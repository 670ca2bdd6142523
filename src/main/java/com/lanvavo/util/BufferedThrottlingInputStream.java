package com.lanvavo.util;

import com.google.common.util.concurrent.RateLimiter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered stream whose reads from the underlying stream share one process-wide byte rate, so
 * that file reads done for the backend cannot saturate the disk.
 */
public class BufferedThrottlingInputStream extends BufferedInputStream {

    /** Bytes per second that all these streams together may read from their sources. */
    static final double BYTES_PER_SECOND = 64 * 1024 * 1024;

    private static final RateLimiter RATE = RateLimiter.create(BYTES_PER_SECOND);

    public BufferedThrottlingInputStream(InputStream in, int bufferSize) {
        super(new ThrottledSource(in), bufferSize);
    }

    /** Waits for the rate before handing on the bytes it read. */
    private static final class ThrottledSource extends InputStream {
        private final InputStream in;

        ThrottledSource(InputStream in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            int b = in.read();
            if (b >= 0) {
                RATE.acquire(1);
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int n = in.read(buffer, offset, length);
            if (n > 0) {
                RATE.acquire(n);
            }
            return n;
        }

        @Override
        public int available() throws IOException {
            return in.available();
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }
}
