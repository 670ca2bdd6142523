package com.lanvavo.ui.login;

import com.lanvavo.ui.backend.AnalyticsTracker;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Keeps the submit state in step with a field and tracks the first time the user types in it.
 * The one change made by the panel itself (the saved-password mask) is not counted as typing.
 */
class TypingStartListener implements ModifyListener {
    final LoginPanel loginPanel;
    final String eventName;
    private boolean tracked = false;

    TypingStartListener(LoginPanel loginPanel, final String eventName) {
        this.loginPanel = loginPanel;
        this.eventName = eventName;
    }
    @Override
    public void modifyText(final ModifyEvent modifyEvent) {
        this.loginPanel.updateSubmitState();
        if (!this.loginPanel.nextEditIsTyping) {
            this.loginPanel.nextEditIsTyping = true;
            return;
        }
        if (!this.tracked) {
            this.tracked = true;
            AnalyticsTracker.track(this.eventName);
        }
    }
}
