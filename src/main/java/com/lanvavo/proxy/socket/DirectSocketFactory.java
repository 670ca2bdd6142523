package com.lanvavo.proxy.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Opens sockets straight to the target. The sockets are made with Proxy.NO_PROXY, so the JVM-wide
 * ProxySelector that ProxyManager installs is not consulted again.
 */
public class DirectSocketFactory extends SocketFactory {

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return createSocket(host, port, null, 0);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = new Socket(Proxy.NO_PROXY);
        try {
            if (localAddress != null) {
                socket.bind(new InetSocketAddress(localAddress, localPort));
            }
            connect(socket, host, port);
            return socket;
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return createSocket(host.getHostAddress(), port, null, 0);
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(host.getHostAddress(), port, localAddress, localPort);
    }

    /**
     * Connects the socket to the target. A proxy's factory connects it to the proxy instead and
     * opens a tunnel from there to the target.
     */
    protected void connect(Socket socket, String host, int port) throws IOException {
        socket.connect(new InetSocketAddress(host, port));
    }
}
