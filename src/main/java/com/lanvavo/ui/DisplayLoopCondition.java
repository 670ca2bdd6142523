package com.lanvavo.ui;

import com.google.common.base.Predicate;

/**
 * Keeps main()'s event loop running while the main shell lives; the Long argument is ignored.
 * Closing the window only hides it, so the loop normally ends through UiUtils.shutdown.
 */
final class DisplayLoopCondition implements Predicate<Long> {

    @Override
    public boolean apply(final Long timeSpent) {
        return !MainWindow.getMainWindow().mainShell.isDisposed();
    }
}
