package com.lanvavo.ui.login;

/**
 * UI update for one countdown tick: it writes the username and the remaining seconds as text, for
 * example "3", then shows the countdown pane and relays out. It touches widgets, so it must run on
 * the UI thread.
 */
class UpdateCountdownTask implements Runnable {
    final String username;
    final int secondsLeft;
    final AutoLoginComposite autoLogin;

     UpdateCountdownTask(AutoLoginComposite autoLoginComposite, final String username, final int secondsLeft) {
        this.autoLogin = autoLoginComposite;
        this.username = username;
        this.secondsLeft = secondsLeft;
    }
    @Override
    public void run() {
        this.autoLogin.usernameLabel.setText(this.username);
        this.autoLogin.countdownLabel.setText(String.valueOf(this.secondsLeft));
        this.autoLogin.container.showPane(this.autoLogin.countdownPane);
        this.autoLogin.layout(true, true);
    }
}
