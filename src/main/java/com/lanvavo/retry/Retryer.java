package com.lanvavo.retry;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Runs a task again after failures, as allowed by the builder's policy and limits.
 */
public interface Retryer<T> {

  T executeWithLogging(Callable<T> c, boolean shouldLog) throws Exception;

  T execute(Callable<T> c) throws Exception;

  void performWithLogging(IoAction f, boolean shouldLog) throws IOException;

  void perform(IoAction f) throws IOException;

  /** Like perform; a final failure is thrown only when throwOnFailure is set. */
  void performOrIgnore(IoAction f, boolean throwOnFailure) throws IOException;

  /** Like execute; a final failure gives null unless throwOnFailure is set. */
  T executeOrIgnore(Callable<T> c, boolean throwOnFailure) throws Exception;
}
