/*
 * Tunnels a socket through a SOCKS4 proxy. connect first resolves the target locally and rejects
 * non-IPv4 results before it dials the proxy. openTunnel then sends one binary request and checks
 * the fixed-size reply.
 */
package com.lanvavo.proxy.socket;

import com.lanvavo.proxy.ProxyException;
import com.lanvavo.proxy.ProxyInfo;
import com.lanvavo.proxy.ProxyType;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Opens a tunnel through a SOCKS4 proxy. SOCKS4 carries an IPv4 address, so the target host is
 * resolved here; the ProxyInfo user name is sent as the user id.
 */
public class Socks4SocketFactory extends DirectSocketFactory {

    private final ProxyInfo proxyInfo;

    public Socks4SocketFactory(ProxyInfo proxyInfo) {
        this.proxyInfo = proxyInfo;
    }

    @Override
    protected void connect(Socket socket, String host, int port) throws IOException {
        // Resolution happens before the proxy connection, so an IPv6-only host fails without the
        // proxy being contacted.
        InetAddress address = InetAddress.getByName(host);
        if (!(address instanceof Inet4Address)) {
            throw new ProxyException(ProxyType.SOCKS4, "SOCKS4 needs an IPv4 address, got " + address);
        }
        socket.connect(new InetSocketAddress(proxyInfo.getAddress(), proxyInfo.getPort()));
        openTunnel(socket, address, port);
    }

    /**
     * Sends the CONNECT request (version 4, command 1) and expects reply code 90, request granted.
     */
    private void openTunnel(Socket socket, InetAddress host, int port) throws IOException {
        String userId = proxyInfo.getUsername() == null ? "" : proxyInfo.getUsername();
        byte[] user = userId.getBytes(StandardCharsets.ISO_8859_1);
        // The layout is version, command, two port bytes, four address bytes and the user id, then
        // a zero terminator, which is the last byte left at its default 0. An empty user id gives
        // 9 bytes.
        byte[] request = new byte[9 + user.length];
        request[0] = 4;
        request[1] = 1;
        // Port in network byte order: 8080 is 0x1F90, giving bytes 0x1F and 0x90.
        request[2] = (byte) (port >> 8);
        request[3] = (byte) port;
        System.arraycopy(host.getAddress(), 0, request, 4, 4);
        System.arraycopy(user, 0, request, 8, user.length);
        OutputStream out = socket.getOutputStream();
        out.write(request);
        out.flush();

        // Byte 1 holds the status; the other bytes are read only so that they are consumed.
        byte[] reply = new byte[8];
        new DataInputStream(socket.getInputStream()).readFully(reply);
        if (reply[1] != 90) {
            throw new ProxyException(ProxyType.SOCKS4, "Request to " + host.getHostAddress() + ":" + port + " rejected, code " + (reply[1] & 0xff));
        }
    }
}
