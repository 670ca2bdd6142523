package com.lanvavo.retry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RetryBuilderTest {

    private final AtomicInteger calls = new AtomicInteger();

    private IoAction failing() {
        return () -> {
            calls.incrementAndGet();
            throw new IOException("disk busy");
        };
    }

    @AfterEach
    void enableRetries() {
        RetryBuilder.retriesDisabled = false;
    }

    @Test
    void retriesUntilSuccessWithinMaxAttempts() throws Exception {
        Retryer<String> retryer = new RetryBuilder<String>().setMaxAttempts(3).setBackoffBaseDelay(1).build();
        String result = retryer.execute(() -> {
            if (calls.incrementAndGet() < 3) {
                throw new IOException("not yet");
            }
            return "done";
        });
        assertEquals("done", result);
        assertEquals(3, calls.get());
    }

    @Test
    void givesUpAfterMaxAttemptsPlusFirstCall() {
        Retryer<Void> retryer = new RetryBuilder<Void>().setMaxAttempts(2).setBackoffBaseDelay(1).build();
        assertThrows(IOException.class, () -> retryer.perform(failing()));
        assertEquals(3, calls.get());
    }

    @Test
    void policyRefusalStopsAtOnce() {
        Retryer<Void> retryer = new RetryBuilder<Void>().setMaxAttempts(5).setRetryPolicy(e -> false).build();
        assertThrows(IOException.class, () -> retryer.perform(failing()));
        assertEquals(1, calls.get());
    }

    @Test
    void globalSwitchThrowsFirstFailure() {
        RetryBuilder.retriesDisabled = true;
        Retryer<Void> retryer = new RetryBuilder<Void>().setMaxAttempts(5).setBackoffBaseDelay(1).build();
        assertThrows(IOException.class, () -> retryer.perform(failing()));
        assertEquals(1, calls.get());
    }

    @Test
    void ignoredFailureGivesNullUnlessAskedToThrow() throws Exception {
        Retryer<String> retryer = new RetryBuilder<String>().setMaxAttempts(0).build();
        assertNull(retryer.executeOrIgnore(() -> {
            throw new IOException("gone");
        }, false));
        assertThrows(IOException.class, () -> retryer.performOrIgnore(failing(), true));
    }

    @Test
    void backoffGrowsByLevelWithinJitterAndIsCapped() {
        ExponentialBackoff backoff = new ExponentialBackoff(5000);
        backoff.setBaseDelay(1000);
        for (int i = 0; i < 20; i++) {
            long level0 = backoff.getDelay(0);
            long level2 = backoff.getDelay(2);
            assertTrue(level0 >= 800 && level0 <= 1200, "level 0: " + level0);
            assertTrue(level2 >= 1352 && level2 <= 2028, "level 2: " + level2);
            assertEquals(5000, backoff.getDelay(20));
        }
        backoff.setEnabled(false);
        assertEquals(1000, backoff.getDelay(7));
    }
}
