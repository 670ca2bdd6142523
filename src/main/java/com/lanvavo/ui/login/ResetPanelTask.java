package com.lanvavo.ui.login;

/**
 * Runnable that clears the login panel's status and re-enables its actions; handleLoginError posts
 * it for an empty error message.
 */
class ResetPanelTask implements Runnable {
    final LoginPanel loginPanel;

     ResetPanelTask(final LoginPanel loginPanel) {
        this.loginPanel = loginPanel;
    }
    @Override
    public void run() {
        this.loginPanel.reset();
    }
}
