/*
 * Receives text messages from a Socket.IO client and silently drops those that MessageValidator
 * rejects. Each valid message is handed to a pool thread as a WebsiteSocketTask. The lock object
 * created here is shared by those tasks, so their calls to handleWebsiteMessages run one at a
 * time.
 */
package com.lanvavo.ui.login;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.listener.DataListener;
import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.ui.views.login.validation.MessageValidator;

class SocketMessageListener implements DataListener<String> {
    final Object lock;
    final AutoLoginComposite owner;

     SocketMessageListener(AutoLoginComposite autoLoginComposite) {
        this.owner = autoLoginComposite;
        this.lock = new Object();
    }
    @Override
    public void onData(final SocketIOClient socketIOClient, final String message, final AckRequest ackRequest) {
        if (!MessageValidator.isValid(message)) {
            return;
        }
        // The message handling leaves the socket's event thread here, so onData returns without
        // waiting for it.
        OneTimeThreadPoolExecutor.getInstance().execute(new WebsiteSocketTask(this, message));
    }
}
