/*
 * Guava predicate that holds while the given shell is not disposed; the Long argument is ignored.
 */
package com.lanvavo.ui;

import com.google.common.base.Predicate;

import org.eclipse.swt.widgets.Shell;

final class ShellAlivePredicate implements Predicate<Long> {
    final Shell shell;

    ShellAlivePredicate(final Shell shell) {
        this.shell = shell;
    }

    public boolean isAlive(final Long value) {
        return !this.shell.isDisposed();
    }

    @Override
    public boolean apply(final Long value) {
        return this.isAlive(value);
    }
}
