/*
 * Replaces the process-wide ProxySelector when the class loads, keeping the previous default, and
 * turns system proxy settings into ProxyInfo objects for callers. Proxies from the saved selector
 * are probed by connecting through them on one background thread, and each probe result is cached
 * per proxy. getProxyInfo and getSocketFactory give direct for localhost. Otherwise they use the
 * first non-direct proxy for an http URI, then for a socket URI, else direct. selectProxies holds
 * one lock for its whole scan, so concurrent lookups wait for any probe in progress.
 */
package com.lanvavo.proxy;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.util.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.SocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyManager {

    // Runs before the field initializers below; installed has no initializer, so it stays true.
    static {
        install();
    }

    private static java.net.ProxySelector defaultSelector;
    private static boolean installed;
    /**
     * Maps each probed proxy to its result. Only testProxy outcomes are stored, never DIRECT or
     * same-endpoint cases, and nothing removes entries. Every access happens under lock.
     */
    private static final java.util.HashMap<java.net.Proxy, Boolean> proxyCache = new java.util.HashMap<>(1);
    private static final Object lock = new Object();
    private static final Logger log = LoggerFactory.getLogger(ProxyManager.class);
    /**
     * Built lazily by getExecutor, which is only reached from selectProxies while lock is held, so
     * only one executor is created.
     */
    private static ExecutorService executor;

    /**
     * Sets java.net.useSystemProxies before saving the current default selector. The installed
     * flag makes later calls no-ops, and synchronized stops two callers from both swapping the
     * selector.
     */
    public static synchronized void install() {
        if (!installed) {
            System.setProperty("java.net.useSystemProxies", "true");
            defaultSelector = java.net.ProxySelector.getDefault();
            java.net.ProxySelector.setDefault(new ProxySelectorImpl());
            installed = true;
        }

    }

    /**
     * Filters the saved selector's answer for uri down to usable proxies, keeping their order.
     * Example: for [HTTP a:8080, DIRECT] with a:8080 never tried, a:8080 is probed once. If that
     * probe fails, false is cached and [DIRECT] is returned.
     */
    private static java.util.List<java.net.Proxy> selectProxies(java.net.URI uri) {
        synchronized (lock) {
            java.util.List<java.net.Proxy> proxies = defaultSelector.select(uri);
            final java.util.List<java.net.Proxy> usableProxies = new java.util.ArrayList(proxies.size());

            for (java.net.Proxy proxy : proxies) {

                Boolean cached = proxyCache.get(proxy);
                boolean canUse;
                if (cached != null) {
                    canUse = cached;
                } else {
                    if (proxy.type() == java.net.Proxy.Type.DIRECT) {
                        canUse = true;
                    } else if (isSameEndpoint(uri, proxy)) {
                        // A proxy at the very host and port being asked about is swapped for
                        // NO_PROXY, so the caller connects directly instead of through itself.
                        // This case is not cached.
                        proxy = java.net.Proxy.NO_PROXY;
                        canUse = true;
                    } else {
                        canUse = testProxy(proxy);
                        if (!proxyCache.containsKey(proxy)) {
                            proxyCache.put(proxy, canUse);
                        }
                    }
                }
                if (canUse) {
                     usableProxies.add(proxy);
                }
            }
            return usableProxies;
        }
    }

    /**
     * The cast assumes an InetSocketAddress. getHostName may do a reverse lookup when the address
     * was built from an IP.
     */
    private static boolean isSameEndpoint(final java.net.URI uri, final java.net.Proxy proxy) {
        final java.net.InetSocketAddress address = (java.net.InetSocketAddress) proxy.address();
        final boolean sameHost = address.getHostName().equals(uri.getHost());
        final boolean samePort = address.getPort() == uri.getPort();
        return sameHost && samePort;
    }

    /**
     * Tries the first host with a 20 s limit and falls back to google.com with 30 s. The result is
     * true if either attempt succeeds; an exception is logged and counts as unusable.
     */
    private static boolean testProxy(final java.net.Proxy proxy) {
        try {
            if (canReach(proxy, "production-api.backup.example", 20_000)) {
                return true;
            } else {
                return canReach(proxy, "google.com", 30_000);
            }
        } catch (Exception e) {
            log.error("Error while testing proxy.", CommonProtos.LogType.NetworkProtocol, CommonProtos.LogSubType.NoLogSubType, CommonProtos.Severity.Severity6, e);
        }
        return false;
    }

    /**
     * Wraps one connect attempt in ProxyConnectionTask and hands it to StringUtils.runWithTimeout
     * with the shared executor. Any exception from that call yields false.
     */
    private static boolean canReach(final java.net.Proxy proxy, final String host, final int timeoutMs) {
        try {
            return StringUtils.runWithTimeout(new ProxyConnectionTask(proxy, host), getExecutor(), timeoutMs, false);
        } catch (Exception e) {
            return false;
        }
    }

    private static ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * Lets ProxyConnectionTask get a factory that connects through proxy; a type toProxyInfo
     * cannot map throws RuntimeException.
     */
    static SocketFactory createSocketFactory(final java.net.Proxy proxy) {
        return toProxyInfo(proxy).getSocketFactory();
    }

    /**
     * HTTP credentials come from the http.proxyUser and http.proxyPassword system properties and
     * may be null; SOCKS credentials come from the java.net.socks.* system properties and are
     * empty when unset. Any other type throws.
     */
    private static ProxyInfo toProxyInfo(final java.net.Proxy proxy) {
        // NO_PROXY has a null address. The cast still succeeds, and the DIRECT branch never reads
        // it.
        final java.net.InetSocketAddress address = (java.net.InetSocketAddress) proxy.address();
        String username = "";
        String password = "";
        switch (proxy.type()) {
            case DIRECT:
                return ProxyInfo.none();
            case HTTP:
                String proxyUsername = System.getProperty("http.proxyUser");
                String proxyPassword = System.getProperty("http.proxyPassword");
                return ProxyInfo.createHttp(address.getHostName(), address.getPort(), proxyUsername, proxyPassword);
            case SOCKS:
                username = System.getProperty("java.net.socks.username", username);
                password = System.getProperty("java.net.socks.password", password);
                return ProxyInfo.createSocks5(address.getHostName(), address.getPort(), username, password);
        }
        throw new RuntimeException("Cannot create ProxyInfo for type:" + proxy.type());
    }

    private static java.net.Proxy getHttpProxy() {
        return findProxy("http");
    }

    private static java.net.Proxy getSocksProxy() {
        return findProxy("socket");
    }

    private static java.net.Proxy findProxy(final String scheme) {
        java.net.URI uri;
        try {
            uri = new java.net.URI(scheme + "://" + "backup.example");
        } catch (java.net.URISyntaxException ex) {
            throw new RuntimeException(ex);
        }

        java.util.List<java.net.Proxy> proxies = selectProxies(uri);
        for (java.net.Proxy proxy : proxies) {
            if (proxy.type() != java.net.Proxy.Type.DIRECT) {
                return proxy;
            }
        }
        return java.net.Proxy.NO_PROXY;
    }

    /**
     * The HTTP lookup wins over SOCKS, and either lookup may probe and cache. local is unboxed, so
     * a null argument throws NullPointerException.
     */
    static java.net.Proxy chooseProxy(final Boolean local) {
        if (local) {
            return java.net.Proxy.NO_PROXY;
        }
        final java.net.Proxy httpProxy = getHttpProxy();
        if (httpProxy.type() != java.net.Proxy.Type.DIRECT) {
            return httpProxy;
        }
        final java.net.Proxy socksProxy = getSocksProxy();
        if (socksProxy.type() != java.net.Proxy.Type.DIRECT) {
            return socksProxy;
        }
        return java.net.Proxy.NO_PROXY;
    }

    public static SocketFactory getSocketFactory(final String host) {
        return getProxyInfo(host).getSocketFactory();
    }

    public static ProxyInfo getProxyInfo(final String host) {
        // Only these two exact strings count as local. For example, "localhost" gives
        // ProxyInfo.none() with no probe, while "LOCALHOST" or "::1" goes through proxy selection.
        // A null host throws.
        final boolean local = host.equals("localhost") || host.equals("127.0.0.1");
        final java.net.Proxy proxy = chooseProxy(local);

        return toProxyInfo(proxy);
    }
}
