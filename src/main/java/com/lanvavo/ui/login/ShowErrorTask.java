package com.lanvavo.ui.login;

/**
 * Shows a failure message with the help link and re-enables the login actions so the user can
 * retry; handleLoginError runs it for a non-empty message.
 */
class ShowErrorTask implements Runnable {
    final String message;
    final LoginPanel loginPanel;

     ShowErrorTask(LoginPanel loginPanel, final String message) {
        this.loginPanel = loginPanel;
        this.message = message;
    }
    @Override
    public void run() {
        this.loginPanel.showErrorWithHelp(this.message);
        this.loginPanel.setActionsEnabled(true);
    }
}
