/*
 * Checks that VariationRegistry.chooseIndex gives the same index for a user and variation name
 * when many threads call it at once as it did when called alone on one thread.
 */
package com.lanvavo.filesystem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.jupiter.api.Test;

class VariationRegistryTest {

    @Test
    void threadsChoosingAtOnceGetTheIndexOfAChoiceAlone() throws Exception {
        String name = "Low LoadMode multiplier 4";
        int[] expected = new int[100];
        for (int i = 0; i < expected.length; i++) {
            // Reference answers for 100 users are taken on one thread before any concurrency
            // starts.
            expected[i] = VariationRegistry.chooseIndex("user" + i, name);
        }
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<Boolean>> results = new ArrayList<>();
            for (int t = 0; t < 4; t++) {
                // Each of the four tasks repeats all 100 lookups 200 times and reports false at
                // the first mismatch, so 4 × 200 × 100 = 80,000 concurrent calls are compared.
                results.add(pool.submit(() -> {
                    for (int round = 0; round < 200; round++) {
                        for (int i = 0; i < expected.length; i++) {
                            if (VariationRegistry.chooseIndex("user" + i, name) != expected[i]) {
                                return false;
                            }
                        }
                    }
                    return true;
                }));
            }
            for (Future<Boolean> result : results) {
                // get rethrows any exception from a task, and a false result fails the test.
                assertTrue(result.get());
            }
        } finally {
            pool.shutdownNow();
        }
    }
}
