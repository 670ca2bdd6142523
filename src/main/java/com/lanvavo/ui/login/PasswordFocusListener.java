/*
 * While a saved password exists, swaps the password field between mask and empty text. Gaining
 * focus clears the mask so the user can type, and losing focus puts the mask back. With no saved
 * password, it does nothing.
 */
package com.lanvavo.ui.login;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class PasswordFocusListener implements FocusListener {
    final LoginPanel loginPanel;

     PasswordFocusListener(LoginPanel loginPanel) {
        this.loginPanel = loginPanel;
    }
    @Override
    public void focusGained(final FocusEvent focusEvent) {
        if (this.loginPanel.hasSavedPassword()) {
            this.loginPanel.clearPasswordMask();
        }
    }
    @Override
    public void focusLost(final FocusEvent focusEvent) {
        if (this.loginPanel.hasSavedPassword()) {
            this.loginPanel.showPasswordMask();
        }
    }
}
