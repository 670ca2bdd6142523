package com.lanvavo.ui;

/**
 * Receives a task result of type V.
 */
public interface ResultCallback<V> {
    void accept(final V result);
}
