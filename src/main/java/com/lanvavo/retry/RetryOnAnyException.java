/*
 * Retry policy that approves a retry for every exception, runtime ones included.
 */
package com.lanvavo.retry;

public class RetryOnAnyException implements RetryPolicy {

  @Override
  public boolean shouldRetry(Exception e) {
    return true;
  }
}
