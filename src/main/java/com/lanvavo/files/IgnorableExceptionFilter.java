/*
 * Retries every exception except NoSuchFileException, which is retried only when
 * FileUtil.isNotFound accepts it.
 */
package com.lanvavo.files;

import com.lanvavo.retry.RetryPolicy;

import java.nio.file.NoSuchFileException;

public class IgnorableExceptionFilter implements RetryPolicy {

    @Override
    public boolean shouldRetry(Exception e) {
        if (e instanceof NoSuchFileException) {
            return FileUtil.isNotFound(e);
        }
        return true;
    }
}
