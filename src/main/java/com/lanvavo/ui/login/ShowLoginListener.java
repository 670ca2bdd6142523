package com.lanvavo.ui.login;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Click handler for the Log in link in create-account mode. It brings back the login options and
 * the "Log in" texts and clears the create-account flag.
 */
class ShowLoginListener extends SelectionAdapter {
    final LoginPanel loginPanel;

     ShowLoginListener(LoginPanel loginPanel) {
        super();
        this.loginPanel = loginPanel;
    }
    @Override
    public void widgetSelected(final SelectionEvent selectionEvent) {
        this.loginPanel.switchMode(this.loginPanel.loginOptions, "Log in", false);
    }
}
