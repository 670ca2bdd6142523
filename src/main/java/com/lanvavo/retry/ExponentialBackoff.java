/*
 * Computes retry sleep times that grow by a factor of 1.3 per retry level, jittered and capped at
 * maxDelay.
 */
package com.lanvavo.retry;

import com.lanvavo.util.StringUtils;

import java.util.Random;

public class ExponentialBackoff {
  private final Random random = new Random();
  private long baseDelay;
  private long maxDelay;
  private boolean enabled = true;

  public ExponentialBackoff(long maxDelay) {
    super();
    this.maxDelay = maxDelay;

  }

  public void setBaseDelay(long baseDelay) {
    this.baseDelay = baseDelay;
  }

  public long getDelay(long retryLevel) {
    if (!enabled) {
      return baseDelay;
    }
    double randomFactor = StringUtils.randomBetween(random, 0.8, 1.2);// 20% gap around the targeted avg delay
    // With base 1000 and level 2, 1000 × 1.69 = 1690, scaled by a factor between 0.8 and 1.2 to
    // about 1352–2028.
    long delay = (long) (randomFactor * baseDelay * Math.pow(1.3, retryLevel));
    return Math.min(maxDelay, delay);
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
