/*
 * Holds retry settings that the built retryer reads directly from this builder on each attempt, so
 * changes after build still apply. Defaults are three retries on any exception, a base delay of 0
 * (no sleep until set) and a one-hour delay cap; the static retriesDisabled flag stops retries for
 * every retryer.
 */
package com.lanvavo.retry;

import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryBuilder<T> {
  static final Logger LOG = LoggerFactory.getLogger(RetryBuilder.class);
  final ExponentialBackoff backoff = new ExponentialBackoff(3600000L);
  int maxAttempts = 3;
  RetryPolicy retryPolicy = new RetryOnAnyException();

  public static boolean retriesDisabled = false;

  public RetryBuilder<T> setMaxAttempts(int maxAttemptsToSet) {
    Preconditions.checkArgument(maxAttemptsToSet >= 0, "times '" + maxAttemptsToSet + "'");
    this.maxAttempts = maxAttemptsToSet;
    return this;
  }

  public RetryBuilder<T> setBackoffEnabled(boolean enabled) {
    backoff.setEnabled(enabled);
    return this;
  }

  public RetryBuilder<T> setRetryPolicy(RetryPolicy retryPolicy) {
    this.retryPolicy = retryPolicy;
    return this;
  }

  public RetryBuilder<T> setBackoffBaseDelay(long targetedAvgBackoffDelay) {
    backoff.setBaseDelay(targetedAvgBackoffDelay);
    return this;
  }

  public Retryer<T> build() {
    return new RetryExecutorImpl(this);
  }

}
