/*
 * Extends the Apache HttpClient TLS connection factory so each route's plain socket is opened
 * through the proxy ProxyManager picks for the target host. connectSocket connects that socket
 * unless the proxy factory already did. It then either verifies a socket that is already TLS or
 * hands a plain one to the parent's createLayeredSocket for the TLS layer. The verifier is kept in
 * a field so verifyHostname can run it itself.
 */
package com.lanvavo.proxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.Args;

public class SslProxySocketFactory extends SSLConnectionSocketFactory {

    private X509HostnameVerifier hostnameVerifier;

    public SslProxySocketFactory(final SSLContext sslContext, final X509HostnameVerifier hostnameVerifier) {
        super(sslContext, hostnameVerifier);
        this.hostnameVerifier = hostnameVerifier;
    }

    @Override
    public Socket createSocket(final HttpContext context) throws IOException {
        // context must be an HttpClientContext with a target host and a route, or the casts fail.
        // The port comes from the route's target host. A standard SocketFactory.createSocket(host,
        // port) returns an already connected socket.
        final String host = ((HttpClientContext) context).getTargetHost().getHostName();
        final SocketFactory socketFactory = ProxyManager.getSocketFactory(host);
        return socketFactory.createSocket(host, ((HttpClientContext) context).getHttpRoute().getTargetHost().getPort());
    }

    @Override
    public Socket connectSocket(final int connectTimeout, final Socket socket, final HttpHost host,
                    final InetSocketAddress remoteAddress, final InetSocketAddress localAddress, final HttpContext context) throws IOException {
        Args.notNull(host, "HTTP host");
        Args.notNull(remoteAddress, "Remote address");
        // A socket built here may already be connected through the proxy, and the isConnected
        // check below then skips a second connect.
        Socket sock = socket != null ? socket : createSocket(context);
        if (localAddress != null) {
            sock.bind(localAddress);
        }
        try {
            if (!sock.isConnected()) {
                sock.connect(remoteAddress, connectTimeout);
            }
        } catch (final IOException ex) {
            try {
                sock.close();
            } catch (final IOException closeFailure) {
            }
            throw ex;
        }
        // A socket that is already TLS is handshaken and hostname-checked here. A plain socket
        // goes to createLayeredSocket with the host name and remote port.
        if (sock instanceof SSLSocket) {
            final SSLSocket sslsock = (SSLSocket) sock;
            sslsock.startHandshake();
            verifyHostname(sslsock, host.getHostName());
            return sock;
        } else {
            return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
        }
    }


    /**
     * On failure it closes the TLS socket, ignoring close errors, and rethrows, so an unverified
     * socket is not returned.
     */
    private void verifyHostname(final SSLSocket sslsock, final String hostname) throws IOException {
        try {
            hostnameVerifier.verify(hostname, sslsock);
        } catch (final IOException iox) {
            try {
                sslsock.close();
            } catch (final Exception x) {
            }
            throw iox;
        }
    }

}
