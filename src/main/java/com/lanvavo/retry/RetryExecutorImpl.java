/*
 * Runs tasks through a new RetryAttempt per call, so retry counts are never shared between calls;
 * execute and perform log retried failures, and the OrIgnore forms can swallow the final failure.
 */
package com.lanvavo.retry;

import java.io.IOException;
import java.util.concurrent.Callable;

final class RetryExecutorImpl implements Retryer {
  final RetryBuilder builder;

  RetryExecutorImpl(RetryBuilder builder) {
    this.builder = builder;
  }

  @Override
  public final Object executeWithLogging(Callable task, boolean log) throws Exception {
    return new RetryAttempt(this, task).attempt(log);
  }

  @Override
  public Object execute(Callable task) throws Exception {
    return executeWithLogging(task, true /* log errors*/);
  }

  @Override
  public void performWithLogging(IoAction action, boolean log) throws IOException {
    try {
      executeWithLogging(new IoActionCallable(this, action), log);
    } catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException) e;
      } else {
        // Any other exception, a RuntimeException included, is wrapped in a new RuntimeException,
        // so callers see only IOException or RuntimeException.
        throw new RuntimeException(e);
      }
    }
  }

  @Override
  public void perform(IoAction action) throws IOException {
    performWithLogging(action, true /* log errors*/);
  }

  @Override
  public void performOrIgnore(IoAction action, boolean throwOnFailure) throws IOException {
    try {
      perform(action);
    } catch (IOException | RuntimeException e) {
      if (throwOnFailure) {
        throw e;
      }
    }
  }

  @Override
  public Object executeOrIgnore(Callable task, boolean throwOnFailure) throws Exception {
    try {
      return execute(task);
    } catch (Exception e) {
      if (throwOnFailure) {
        throw e;
      }
      // A swallowed failure gives null, the same value a task may return on success.
      return null;
    }
  }
}
