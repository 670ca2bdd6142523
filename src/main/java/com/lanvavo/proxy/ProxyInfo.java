/*
 * Holds the type, address, port and credentials of one proxy and maps the type to a matching
 * SocketFactory. The static factory methods build HTTP, SOCKS5 and no-proxy instances; SOCKS4 can
 * only come from the public constructor.
 */
package com.lanvavo.proxy;

import com.lanvavo.proxy.socket.DirectSocketFactory;
import com.lanvavo.proxy.socket.HttpProxySocketFactory;
import com.lanvavo.proxy.socket.Socks4SocketFactory;
import com.lanvavo.proxy.socket.Socks5SocketFactory;

import javax.net.SocketFactory;

public class ProxyInfo {

    /**
     * Every field is set only by the constructor; no setters exist.
     */
    private String address;
    private int port;
    private String username;
    private String password;
    private ProxyType type;

    public ProxyInfo(final ProxyType type, final String address, final int port, final String username, final String password) {
        this.type = type;
        this.address = address;
        this.port = port;
        this.username = username;
        this.password = password;
    }


    public static ProxyInfo createHttp(final String address, final int port, final String username, final String password) {
        return new ProxyInfo(ProxyType.HTTP, address, port, username, password);
    }

    public static ProxyInfo createSocks5(final String address, final int port, final String username, final String password) {
        return new ProxyInfo(ProxyType.SOCKS5, address, port, username, password);
    }

    /**
     * Marks a direct connection: address and credentials are null and port is 0. getSocketFactory
     * turns it into a DirectSocketFactory.
     */
    public static ProxyInfo none() {
        return new ProxyInfo(ProxyType.NONE, null, 0, null, null);
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Each proxy factory receives this object, so it sees the same address, port and credentials.
     * All four ProxyType values are matched, so null is returned only when type is null.
     */
    public SocketFactory getSocketFactory() {
        if (type == ProxyType.NONE) {
            return new DirectSocketFactory();
        } else if (type == ProxyType.HTTP) {
            return new HttpProxySocketFactory(this);
        } else if (type == ProxyType.SOCKS4) {
            return new Socks4SocketFactory(this);
        } else if (type == ProxyType.SOCKS5) {
            return new Socks5SocketFactory(this);
        }
        return null;
    }

    public String toString() {
        return "ProxyInfo{" +
                "proxyAddress='" + address + '\'' +
                ", proxyPort=" + port +
                ", proxyUsername='" + username + '\'' +
                ", proxyPassword='" + password + '\'' +
                ", proxyType=" + type +
                '}';
    }
}
