/*
 * Maps test names to their variations and picks one variation per test id in a repeatable way. The
 * SHA-1 of the id and name bytes yields a number from 0 to 255, which is reduced modulo the
 * registered count. Callers pass pick either their own choices, whose number must equal the
 * registered count, or none, in which case a registered value comes back. Registration happens
 * only in the static initializer, and any unknown name throws.
 */
package com.lanvavo.filesystem;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class VariationRegistry {
  /**
   * Stays null if the runtime lacks SHA-1; hashToIndex then returns 0, so every test gets its
   * first variation.
   */
  private static MessageDigest digest;

  static {
    try {
      digest = MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException e) {
      digest = null;
    }
  }

  /**
   * Keyed by exact test name; registering a name again would replace its earlier entry.
   */
  private static final HashMap<String, TestVariation> registry;

  static {
    registry = new HashMap<>();

    registerCount("Show backup is starting composite" /* Total of 2 numbers*/, 2);
    registerCount("Low LoadMode multiplier 4" /* Total of 3 numbers*/, 3);
    registerCount("Medium LoadMode multiplier 4" /* Total of 3 numbers*/, 3);
    registerCount("High LoadMode multiplier 4" /* Total of 3 numbers*/, 3);
    registerCount("Assumed encoding part of progress 2" /* Total of 3 numbers*/, 3);
    registerCount("Initial high load time 2" /* Total of 2 numbers*/, 2);
    registerCount("Maximum Temp Directory Size" /* Total of 2 numbers*/, 2);

    registerValues("LanvavoBackgroundService high means idle" /* Total of 2 numbers*/, false, true);
    registerValues("LanvavoDesktop low means idle" /* Total of 2 numbers*/, false, true);
    registerValues("LanvavoDesktop high means idle" /* Total of 2 numbers*/, false, true);
    registerValues("Slow progress reload" /* Total of 2 numbers*/, false, true);
  }

  /*
   * Hashes the given data with SHA-1 and returns the last byte of the digest,
   * so the same input always leads to the same index. Synchronized, as all
   * callers share the one digest.
   */
  private static synchronized int hashToIndex(byte[]... data) {
    if (digest != null) {
      digest.reset();

      for (byte[] part : data) {
        if (data.length > 0) {
          digest.update(part);
        }
      }

      byte[] hashedBytes = digest.digest();
      if (hashedBytes.length > 0) {
        return hashedBytes[hashedBytes.length - 1] & 0xFF;
      }
    }
    return 0;
  }

  public static int chooseIndex(String testID, String testName) {
    TestVariation variation = getTest(testName);
    // getBytes uses the platform default charset, so an id with non-ASCII characters may hash
    // differently across platforms.
    int index = hashToIndex(testID.getBytes(), testName.getBytes());
    // For example, a last digest byte of 200 with a count of 3 gives index 2.
    return index % variation.getCount();
  }

  public static <T> T pick(String testID, String testName, T... choices) {
    int choiceAmount = choices.length;
    int index = chooseIndex(testID, testName);

    if (choiceAmount == 0) {
      return getVariation(testName, index);
    } else {
      // Runs after chooseIndex, so the index is already below the registered count and, once the
      // counts match, below choices.length.
      checkVariationCount(testName, choiceAmount);
      return choices[index];
    }
  }

  @SuppressWarnings("unchecked")
  private static <T> T getVariation(String testName, int variationNumber) {
    TestVariation variation = getTest(testName);
    Object[] values = variation.getValues();
    if (values == null) {
      throw new RuntimeException("You must specify the test parameters for this test! They haven't been registered.");
    }

    // The cast is unchecked; a value of another type fails with ClassCastException where the
    // caller uses the result.
    return (T) values[variationNumber];
  }

  private static void checkVariationCount(String testName, int expectedCount) {
    TestVariation variation = getTest(testName);
    if (variation.getCount() != expectedCount) {
      throw new RuntimeException("Trying to run a test with incorrect number of variations!");
    }
  }

  private static TestVariation getTest(String testName) {
    TestVariation variation = getRegistry().get(testName);
    if (variation == null) {
      throw new RuntimeException("Trying to run a non registered test!");
    }
    return variation;
  }

  private static void registerCount(String testName, int variationCount) {
    registry.put(testName, new TestVariation(variationCount));
  }

  private static void registerValues(String testName, Object... testValues) {
    registry.put(testName, new TestVariation(testValues));
  }

  public static HashMap<String, TestVariation> getRegistry() {
    return registry;
  }

}
