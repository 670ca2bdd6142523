/*
 * Tunnels a socket through a SOCKS5 proxy in three exchanges over the same streams: the method
 * greeting, an optional username/password subnegotiation, then a CONNECT by domain name whose
 * variable-length reply must be read in full.
 */
package com.lanvavo.proxy.socket;

import com.lanvavo.proxy.ProxyException;
import com.lanvavo.proxy.ProxyInfo;
import com.lanvavo.proxy.ProxyType;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Opens a tunnel through a SOCKS5 proxy (RFC 1928). The host name is passed to the proxy to
 * resolve; user name and password authentication (RFC 1929) is offered when ProxyInfo has a user.
 */
public class Socks5SocketFactory extends DirectSocketFactory {

    private final ProxyInfo proxyInfo;

    public Socks5SocketFactory(ProxyInfo proxyInfo) {
        this.proxyInfo = proxyInfo;
    }

    @Override
    protected void connect(Socket socket, String host, int port) throws IOException {
        socket.connect(new InetSocketAddress(proxyInfo.getAddress(), proxyInfo.getPort()));
        openTunnel(socket, host, port);
    }

    /**
     * Method negotiation, optional authentication, then CONNECT with a domain-name address. The
     * bound address in the reply is read and dropped, so the socket starts at the tunnelled data.
     */
    private void openTunnel(Socket socket, String host, int port) throws IOException {
        OutputStream out = socket.getOutputStream();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        String username = proxyInfo.getUsername();
        boolean withPassword = username != null && !username.isEmpty();
        // The greeting lists the offered methods: no authentication (0) alone, or 0 plus
        // username/password (2) when a user name is set.
        out.write(withPassword ? new byte[]{5, 2, 0, 2} : new byte[]{5, 1, 0});
        out.flush();
        // The reply is two bytes, version then method; reading them as one unsigned short and
        // masking keeps the method, so 0x0502 gives 2.
        int method = in.readUnsignedShort() & 0xff;
        // Method 2 is accepted only if it was offered. Method 0 needs no further step, and
        // anything else, including 0xFF for none acceptable, is an error.
        if (method == 2 && withPassword) {
            byte[] user = username.getBytes(StandardCharsets.UTF_8);
            byte[] password = (proxyInfo.getPassword() == null ? "" : proxyInfo.getPassword()).getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream auth = new ByteArrayOutputStream();
            // Subnegotiation version 1, then the length-prefixed user and password; status 0 in
            // the two-byte reply means success.
            auth.write(1);
            auth.write(user.length);
            auth.write(user);
            auth.write(password.length);
            auth.write(password);
            out.write(auth.toByteArray());
            out.flush();
            if ((in.readUnsignedShort() & 0xff) != 0) {
                throw new ProxyException(ProxyType.SOCKS5, "Authentication failed for user " + username);
            }
        } else if (method != 0) {
            throw new ProxyException(ProxyType.SOCKS5, "No acceptable authentication method, proxy chose " + method);
        }

        byte[] name = host.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        // CONNECT (1) with address type 3, a length-prefixed domain name, so the proxy does the
        // DNS lookup; the port follows, high byte first.
        request.write(new byte[]{5, 1, 0, 3, (byte) name.length});
        request.write(name);
        request.write(port >> 8);
        request.write(port);
        out.write(request.toByteArray());
        out.flush();

        byte[] head = new byte[4];
        in.readFully(head);
        if (head[1] != 0) {
            throw new ProxyException(ProxyType.SOCKS5, "CONNECT to " + host + ":" + port + " failed, code " + (head[1] & 0xff));
        }
        // Reply address type 1 is IPv4 (4 bytes) and 4 is IPv6 (16); otherwise a length byte gives
        // the domain name's size. The +2 covers the port.
        int addressLength = head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte();
        in.readFully(new byte[addressLength + 2]);
    }
}
