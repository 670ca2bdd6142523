package com.lanvavo.ui.login;

import java.util.HashMap;

/**
 * Runnable wrapper that passes the map and label to processAuthCookies on whatever thread runs it.
 */
class SocketInfoDispatchTask implements Runnable {
    final HashMap socketInfo;
    final String label;
    final AutoLoginComposite owner;

    SocketInfoDispatchTask(AutoLoginComposite autoLoginComposite, final HashMap hashMap, final String label) {
        this.owner = autoLoginComposite;
        this.socketInfo = hashMap;
        this.label = label;
    }
    @Override
    public void run() {
        this.owner.processAuthCookies(this.socketInfo, this.label);
    }
}
