package com.lanvavo.ui.login;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.CommonProtos.NewUserResult;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.util.StringUtils;

/**
 * Sends the form to the backend off the UI thread. On success the panel reports itself done, so
 * the wizard closes; otherwise the backend's message is shown.
 */
class LoginTask implements Runnable {
    static final String PASSWORD_MASK = "*********";
    final LoginPanel loginPanel;
    final String email;
    final boolean createAccount;
    final String savedPassword;
    final String password;
    final String passwordRepeated;

    LoginTask(LoginPanel loginPanel, final String email, final boolean createAccount, final String savedPassword,
            final String password, final String passwordRepeated) {
        this.loginPanel = loginPanel;
        this.email = email;
        this.createAccount = createAccount;
        this.savedPassword = savedPassword;
        this.password = password;
        this.passwordRepeated = passwordRepeated;
    }
    @Override
    public void run() {
        // The field shows the mask while a saved password is offered; the saved one is sent then.
        final boolean useSaved = !StringUtils.isEmpty(this.savedPassword) && PASSWORD_MASK.equals(this.password);
        final String pass = useSaved ? this.savedPassword : this.password;
        final String repeat = useSaved ? this.savedPassword : this.passwordRepeated;
        NewUserResult result;
        try {
            // Terms are accepted only in create-account mode, where the terms link is shown.
            result = this.loginPanel.backend.loginOrRegisterUser(this.email, pass, repeat, this.createAccount,
                    this.createAccount, "");
        } catch (RuntimeException e) {
            LoginPanel.LOG.error("Login request failed", CommonProtos.LogType.UI, CommonProtos.LogSubType.Authenticate, e);
            this.loginPanel.handleLoginError("");
            return;
        }
        if (result.getCode() == CommonProtos.NewUserResultCode.Successful
                || result.getCode() == CommonProtos.NewUserResultCode.SuccessfulExist) {
            StringUtils.storeEmail(this.email);
            // show() rather than hide(): the wizard skips the auto-login page that follows and closes.
            UiUtils.runAsync(this.loginPanel::show);
        } else {
            this.loginPanel.handleLoginError(result.getDefaultErrorMessage());
        }
    }
}
