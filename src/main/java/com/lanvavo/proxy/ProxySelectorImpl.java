package com.lanvavo.proxy;

import com.google.common.collect.Lists;

import java.net.ProxySelector;

final class ProxySelectorImpl extends ProxySelector {
    private java.util.List<java.net.Proxy> proxies = Lists.newArrayList(java.net.Proxy.NO_PROXY);

    /**
     * Matching hosts get ProxyManager's choice. Every other URI gets a direct connection; an empty
     * list would make HttpURLConnection fail.
     */
    public java.util.List<java.net.Proxy> select(final java.net.URI uri) {

        if (uri.getHost().contains("segment.io"))
            return Lists.newArrayList(ProxyManager.chooseProxy(false));

        return proxies;
    }

    /**
     * Failures are ignored, so cached proxy results are never revised from here.
     */
    public void connectFailed(final java.net.URI uri, final java.net.SocketAddress sa, final java.io.IOException ex) {
    }
}
