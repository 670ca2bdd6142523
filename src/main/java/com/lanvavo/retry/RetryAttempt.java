/*
 * Calls a callable and, while the builder's retry policy accepts the exception and attempts
 * remain, sleeps for a backoff delay and calls again recursively; the final exception is rethrown.
 */
package com.lanvavo.retry;

import com.lanvavo.protocol.CommonProtos;

import java.util.concurrent.Callable;

final class RetryAttempt {
  final RetryExecutorImpl executor;
  private final Callable callable;
  private int remainingAttempts;

  public RetryAttempt(RetryExecutorImpl executor, Callable callable) {
    this.executor = executor;
    this.callable = callable;
    this.remainingAttempts = executor.builder.maxAttempts;
  }

  public Object attempt(boolean log) throws Exception {
    try {
      return callable.call();

    } catch (Exception e) {
      if (!executor.builder.retryPolicy.shouldRetry(e) || shouldStop()) {
        throw e;

      } else if (log) {
        RetryBuilder.LOG.info("", CommonProtos.LogType.UIRetry, CommonProtos.LogSubType.Task, e);
      }

      return retryAfterDelay(log);
    }
  }

  private Object retryAfterDelay(boolean log) throws Exception {
    // Levels run 0, 1, 2 for successive retries; with maxAttempts 3 the callable runs at most four
    // times, since the count is checked only after a failure.
    long retryLevel = executor.builder.maxAttempts - remainingAttempts;
    long delay = executor.builder.backoff.getDelay(retryLevel);
    if (delay > 0) {
      Thread.sleep(delay);
    }
    remainingAttempts--;
    return attempt(log);
  }

  private boolean shouldStop() {
    return remainingAttempts == 0 || RetryBuilder.retriesDisabled;
  }
}
