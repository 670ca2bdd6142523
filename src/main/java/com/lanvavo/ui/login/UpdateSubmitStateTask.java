package com.lanvavo.ui.login;

import com.lanvavo.util.StringUtils;

/**
 * Enables the submit button only when both the email and password texts are non-empty; for
 * example, an empty password disables it. It reads widgets, so it runs on the UI thread.
 */
class UpdateSubmitStateTask implements Runnable {
    final LoginPanel loginPanel;

     UpdateSubmitStateTask(LoginPanel loginPanel) {
        this.loginPanel = loginPanel;
    }
    @Override
    public void run() {
        this.loginPanel.setControlEnabled(this.loginPanel.loginButton, !StringUtils.isEmpty(this.loginPanel.emailField.getText()) && !StringUtils.isEmpty(this.loginPanel.passwordField.getText()));
    }
}
