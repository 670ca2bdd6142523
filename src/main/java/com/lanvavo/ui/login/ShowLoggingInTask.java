/*
 * Delayed UI update for an automatic login. Unless the attempt was cancelled, it shows "Logging in
 * as" with the username, hides the progress bar, relays out the composite and switches to the
 * login pane.
 */
package com.lanvavo.ui.login;

class ShowLoggingInTask implements Runnable {
    final boolean[] cancelled;
    final String username;
    final LoginAttemptTask task;

     ShowLoggingInTask(LoginAttemptTask loginAttemptTask, final boolean[] cancelled, final String username) {
        this.task = loginAttemptTask;
        this.cancelled = cancelled;
        this.username = username;
    }
    @Override
    public void run() {
        // The flag is read when the task runs, one second after scheduling, so a cancellation set
        // in the meantime suppresses the whole update.
        if (!this.cancelled[0]) {
            this.task.autoLogin.startingLabel.setText("Logging in as " + this.username);
            this.task.autoLogin.progressBar.setVisible(false);
            this.task.autoLogin.layout(true, true);
            this.task.autoLogin.container.showPane(this.task.autoLogin.loginPane);
        }
    }
}
