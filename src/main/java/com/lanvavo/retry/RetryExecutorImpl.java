package com.lanvavo.retry;

import java.io.IOException;
import java.util.concurrent.Callable;

final class RetryExecutorImpl implements Retryer {
  /**
   * Holds the builder itself, so later setter calls affect retryers already built.
   */
  final RetryBuilder builder;

  RetryExecutorImpl(RetryBuilder builder) {
    this.builder = builder;
  }

  @Override
  public final Object executeWithLogging(Callable c, boolean log) throws Exception {
    // A fresh attempt counter is used for each call.
    return new RetryAttempt(this, c).attempt(log);
  }

  @Override
  public Object execute(Callable c) throws Exception {
    return executeWithLogging(c, true /* log errors*/);
  }

  @Override
  public void performWithLogging(IoAction f, boolean log) throws IOException {
    try {
      executeWithLogging(new IoActionCallable(this, f), log);
    } catch (Exception e) {
      // IOException passes through unchanged. Any other exception, runtime ones included, is
      // wrapped in RuntimeException.
      if (e instanceof IOException) {
        throw (IOException) e;
      } else {
        throw new RuntimeException(e);
      }
    }
  }

  @Override
  public void perform(IoAction f) throws IOException {
    performWithLogging(f, true /* log errors*/);
  }

  @Override
  public void performOrIgnore(IoAction f, boolean throwOnFailure) throws IOException {
    try {
      perform(f);
    } catch (IOException | RuntimeException e) {
      if (throwOnFailure) {
        throw e;
      }
    }
  }

  @Override
  public Object executeOrIgnore(Callable c, boolean throwOnFailure) throws Exception {
    try {
      return execute(c);
    } catch (Exception e) {
      if (throwOnFailure) {
        throw e;
      }
      return null;
    }
  }
}
