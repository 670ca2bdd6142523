package com.lanvavo.ui.login;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Click handler for the submit button, which is also reached by Enter because the button is the
 * shell's default; it starts the panel's submit.
 */
class SubmitListener extends SelectionAdapter {
    final LoginPanel loginPanel;

     SubmitListener(LoginPanel loginPanel) {
        super();
        this.loginPanel = loginPanel;
    }
    @Override
    public void widgetSelected(final SelectionEvent selectionEvent) {
        this.loginPanel.submit();
    }
}
