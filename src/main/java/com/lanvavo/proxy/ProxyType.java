/*
 * Lists the proxy kinds ProxyInfo can describe; NONE means direct.
 */
package com.lanvavo.proxy;

public enum ProxyType {
    NONE,
    HTTP,
    SOCKS4,
    SOCKS5,
}
