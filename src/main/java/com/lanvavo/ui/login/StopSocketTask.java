package com.lanvavo.ui.login;

/**
 * Runnable that stops the auto-login composite's socket server on whichever thread executes it.
 */
class StopSocketTask implements Runnable {
    final AutoLoginComposite autoLogin;

     StopSocketTask(AutoLoginComposite autoLoginComposite) {
        this.autoLogin = autoLoginComposite;
    }
    @Override
    public void run() {
        this.autoLogin.socketServer.stop();
    }
}
