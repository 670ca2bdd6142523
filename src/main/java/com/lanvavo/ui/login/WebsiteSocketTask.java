/*
 * Wraps one socket message in a single-entry map that maps the message to the source "Website
 * socket" and passes it to handleWebsiteMessages. It holds the listener's shared lock throughout,
 * so concurrent messages are handled one at a time.
 */
package com.lanvavo.ui.login;

import java.util.HashMap;

class WebsiteSocketTask implements Runnable {
    final String message;
    final SocketMessageListener listener;

     WebsiteSocketTask(SocketMessageListener socketMessageListener, final String message) {
        this.listener = socketMessageListener;
        this.message = message;
    }
    @Override
    public void run() {
        synchronized (this.listener.lock) {
            final HashMap messages = new HashMap();
            final String source = "Website socket";
            messages.put(this.message, source);
            this.listener.owner.handleWebsiteMessages(messages, source);
        }
    }
}
