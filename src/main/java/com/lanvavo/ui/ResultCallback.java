package com.lanvavo.ui;

/**
 * Receives a task result; V is not applied to the argument type.
 */
public interface ResultCallback<V> {
    void accept(final Object result);
}
