/*
 * Adapts an IoAction to a Callable so the retry loop can run it; each call performs the action
 * once and returns null.
 */
package com.lanvavo.retry;

import java.io.IOException;
import java.util.concurrent.Callable;

class IoActionCallable implements Callable {
  final RetryExecutorImpl executor;
  final IoAction action;

  IoActionCallable(RetryExecutorImpl executor, IoAction action) {
    this.executor = executor;
    this.action = action;
  }

  @Override
  public Object call() throws IOException {
    action.perform();
    return null;
  }
}
