package com.lanvavo.ui.login;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.CommonProtos.NewUserResult;
import com.lanvavo.ui.UiUtils;

/**
 * Logs in with the website's token on a pool thread. Success ends the wizard; failure returns to
 * the log-in form with the e-mail filled in and the backend's message shown.
 */
class LoginRequestTask implements Runnable {
    final LoginAttemptTask task;
    final String email;
    final boolean[] done;

    LoginRequestTask(LoginAttemptTask loginAttemptTask, final String email, final boolean[] done) {
        this.task = loginAttemptTask;
        this.email = email;
        this.done = done;
    }
    @Override
    public void run() {
        final AutoLoginComposite autoLogin = this.task.autoLogin;
        NewUserResult result = null;
        try {
            result = autoLogin.backend.loginOrRegisterUser(this.email, "", "", false, false, autoLogin.token);
        } catch (RuntimeException e) {
            AutoLoginComposite.LOG.error("Website login failed", CommonProtos.LogType.UI, CommonProtos.LogSubType.Authenticate, e);
        }
        // The delayed "Logging in as" pane is not wanted any more.
        this.done[0] = true;
        if (result != null && (result.getCode() == CommonProtos.NewUserResultCode.Successful
                || result.getCode() == CommonProtos.NewUserResultCode.SuccessfulExist)) {
            // The last page reporting itself done closes the wizard.
            UiUtils.runAsync(autoLogin::hide);
        } else {
            UiUtils.runSync(autoLogin::showLoginForm);
            autoLogin.loginPanel.handleLoginError(result == null ? "" : result.getDefaultErrorMessage());
        }
    }
}
