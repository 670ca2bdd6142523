/*
 * Runs one automatic login attempt. It first gives the user a chance to cancel, then starts the
 * login request on a pool thread. In parallel, it schedules a "Logging in as" message to appear on
 * the UI one second later.
 */
package com.lanvavo.ui.login;

import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.ui.UiUtils;
import org.eclipse.swt.widgets.Display;

class LoginAttemptTask implements Runnable {
    final Display display;
    final AutoLoginComposite autoLogin;

     LoginAttemptTask(AutoLoginComposite autoLoginComposite, Display display) {
        this.autoLogin = autoLoginComposite;
        this.display = display;
    }
    @Override
    public void run() {
        // Returns early when waitForUserCancel reports true, so no message is scheduled and no
        // request is started.
        if (this.autoLogin.waitForUserCancel(this.display, this.autoLogin.getEmail())) {
            return;
        }
        // A one-element array acts as a mutable flag shared by both tasks; ShowLoggingInTask skips
        // its update if the flag is true when it runs.
        final boolean[] cancelled = {false};
        final String username = this.autoLogin.getEmail();
        UiUtils.runAsyncAfter(1000, new ShowLoggingInTask(this, cancelled, username));
        final String email = this.autoLogin.getEmail();
        OneTimeThreadPoolExecutor.getInstance().execute(new LoginRequestTask(this, email, cancelled));
    }
}
