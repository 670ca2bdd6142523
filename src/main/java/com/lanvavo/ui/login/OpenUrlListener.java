/*
 * Click handler that opens the URL given at construction through UiUtils.openUrl; the "Forgot
 * password?", "Read our terms" and "Get help" links each get their own instance.
 */
package com.lanvavo.ui.login;

import com.lanvavo.ui.UiUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenUrlListener extends SelectionAdapter {
    final String url;
    final LoginPanel loginPanel;

     OpenUrlListener(LoginPanel loginPanel, final String url) {
        super();
        this.loginPanel = loginPanel;
        this.url = url;
    }
    @Override
    public void widgetSelected(final SelectionEvent selectionEvent) {
        UiUtils.openUrl(this.url);
    }
}
