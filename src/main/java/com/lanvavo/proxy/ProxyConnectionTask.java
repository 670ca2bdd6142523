/*
 * Opens one connection to the host on port 443 through a socket factory built for the given proxy;
 * any failure comes back wrapped in a RuntimeException.
 */
package com.lanvavo.proxy;

import javax.net.SocketFactory;

final class ProxyConnectionTask implements Runnable {
    final java.net.Proxy proxy;
    final String host;

    ProxyConnectionTask(final java.net.Proxy proxy, final String host) {
        this.proxy = proxy;
        this.host = host;
    }

    public void run() {
        final SocketFactory socketFactory = ProxyManager.createSocketFactory(proxy);
        try {
            socketFactory.createSocket(host, 443);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
}
