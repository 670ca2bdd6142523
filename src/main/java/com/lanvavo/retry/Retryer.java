package com.lanvavo.retry;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Runs a task again after failures, as allowed by the builder's policy and limits.
 */
public interface Retryer<T> {

  T executeWithLogging(Callable<T> task, boolean shouldLog) throws Exception;

  T execute(Callable<T> task) throws Exception;

  void performWithLogging(IoAction action, boolean shouldLog) throws IOException;

  void perform(IoAction action) throws IOException;

  /** Like perform; a final failure is thrown only when throwOnFailure is set. */
  void performOrIgnore(IoAction action, boolean throwOnFailure) throws IOException;

  /** Like execute; a final failure gives null unless throwOnFailure is set. */
  T executeOrIgnore(Callable<T> task, boolean throwOnFailure) throws Exception;
}
