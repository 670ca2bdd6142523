/*
 * Decides from a failure's exception whether the retry loop tries again.
 */
package com.lanvavo.retry;

public interface RetryPolicy {

  boolean shouldRetry(Exception e);
}
