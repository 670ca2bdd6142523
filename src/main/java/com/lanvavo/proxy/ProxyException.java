/*
 * Builds an IOException whose message is "Proxy Exception", the proxy type and a detail. A given
 * cause is only appended to the text, not set as the exception's cause.
 */
package com.lanvavo.proxy;

import java.io.IOException;

public class ProxyException extends IOException {

    public ProxyException(final ProxyType type, final String message, final Throwable cause) {
        super("Proxy Exception " + type.toString() + " : " + message + ", " + cause);
    }

    public ProxyException(final ProxyType type, final String message) {
        super("Proxy Exception " + type.toString() + " : " + message);
    }

    public ProxyException(final ProxyType type) {
        super("Proxy Exception " + type.toString() + " : " + "Unknown Error");
    }

}
