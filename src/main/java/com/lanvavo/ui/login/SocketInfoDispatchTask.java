package com.lanvavo.ui.login;

import java.util.HashMap;

/**
 * Runnable wrapper that passes the map and its source to handleWebsiteMessages on whatever thread runs it.
 */
class SocketInfoDispatchTask implements Runnable {
    final HashMap messages;
    final String source;
    final AutoLoginComposite owner;

    SocketInfoDispatchTask(AutoLoginComposite autoLoginComposite, final HashMap messages, final String source) {
        this.owner = autoLoginComposite;
        this.messages = messages;
        this.source = source;
    }
    @Override
    public void run() {
        this.owner.handleWebsiteMessages(this.messages, this.source);
    }
}
