package com.lanvavo.ui.login;

/**
 * UI-thread update that shows the username and number in the countdown pane. It then relayouts
 * because the label widths may change.
 */
class UpdateProgressTask implements Runnable {
    final String username;
    final int progress;
    final AutoLoginComposite autoLogin;

     UpdateProgressTask(AutoLoginComposite autoLoginComposite, final String username, final int progress) {
        this.autoLogin = autoLoginComposite;
        this.username = username;
        this.progress = progress;
    }
    @Override
    public void run() {
        this.autoLogin.usernameLabel.setText(this.username);
        this.autoLogin.countdownLabel.setText(String.valueOf(this.progress));
        this.autoLogin.container.showPane(this.autoLogin.countdownPane);
        this.autoLogin.layout(true, true);
    }
}
