/*
 * Click handler for the Create account link: it switches the login panel into create-account mode,
 * which shows the terms row and relabels the header and button.
 */
package com.lanvavo.ui.login;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CreateAccountListener extends SelectionAdapter {
    final LoginPanel loginPanel;

     CreateAccountListener(LoginPanel loginPanel) {
        super();
        this.loginPanel = loginPanel;
    }
    @Override
    public void widgetSelected(final SelectionEvent selectionEvent) {
        this.loginPanel.showCreateAccountMode();
    }
}
