package com.lanvavo.proxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.a.o;

/**
 * Plain sockets come from the ProxyManager factory chosen for the target host, so connections
 * follow the system proxy choice.
 */
public class SslProxySocketFactory extends org.apache.a.a.c.d {

    private org.apache.a.a.c.h hostnameVerifier;

    public SslProxySocketFactory(final SSLContext sslContext, final org.apache.a.a.c.h hostnameVerifier) {
        super(sslContext, hostnameVerifier);
        this.hostnameVerifier = hostnameVerifier;
    }

    /**
     * The host name from the context picks the proxy, and the socket opens to that host and port
     * through it.
     */
    @Override
    public Socket a(final org.apache.a.m.d buf) throws IOException {
        final String host = ((org.apache.a.c.e.a) buf).q().a();
        final SocketFactory socketFactory = ProxyManager.getSocketFactory(host);
        return socketFactory.createSocket(host, ((org.apache.a.c.e.a) buf).a().a().b());
    }

    @Override
    public Socket a(final int connectTimeout, final Socket socket, final o host,
                    final InetSocketAddress remoteAddress, final InetSocketAddress localAddress, final org.apache.a.m.d context) throws IOException {
        org.apache.a.n.a.a(host, "HTTP host");
        org.apache.a.n.a.a(remoteAddress, "Remote address");
        // Reuses the caller's socket if one is given; otherwise creates one through the context
        // overload above.
        Socket sock = socket != null ? socket : a(context);
        if (localAddress != null) {
            sock.bind(localAddress);
        }
        try {
            // SocketFactory.createSocket(host, port) returns a socket that is already connected,
            // so connect is skipped for those.
            if (!sock.isConnected()) {
                final int soTimeout = connectTimeout;
                sock.connect(remoteAddress, soTimeout);
            }
        } catch (final IOException ex) {
            // Errors from close are swallowed so the connect failure is the one thrown.
            try {
                sock.close();
            } catch (final IOException e2) {
            }
            throw ex;
        }
        // A socket that is already TLS is handshaken and hostname-checked here. A plain socket
        // goes to the four-argument a with the host name and remote port.
        if (sock instanceof SSLSocket) {
            final SSLSocket sslsock = (SSLSocket) sock;
            sslsock.startHandshake();
            verifyHostname(sslsock, host.a());
            return sock;
        } else {
            return a(sock, host.a(), remoteAddress.getPort(), context);
        }
    }


    /**
     * On a failed check the socket is closed before rethrowing, so no unverified connection is
     * returned.
     */
    private void verifyHostname(final SSLSocket sslsock, final String hostname) throws IOException {
        try {
            hostnameVerifier.a(hostname, sslsock);
        } catch (final IOException iox) {
            try {
                sslsock.close();
            } catch (final Exception x) {
            }
            throw iox;
        }
    }

}
