/*
 * The inherited createSocket methods make a NO_PROXY socket and call connect. Here connect dials
 * the proxy from proxyInfo, and then openTunnel writes the CONNECT request and parses the reply
 * header with readLine. If an IOException is thrown, the base factory closes the socket.
 */
package com.lanvavo.proxy.socket;

import com.lanvavo.proxy.ProxyException;
import com.lanvavo.proxy.ProxyInfo;
import com.lanvavo.proxy.ProxyType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Opens a tunnel through an HTTP proxy with CONNECT. The returned socket is connected to the
 * target once the proxy has answered 200; Basic credentials are sent when ProxyInfo has a user.
 */
public class HttpProxySocketFactory extends DirectSocketFactory {

    private final ProxyInfo proxyInfo;

    public HttpProxySocketFactory(ProxyInfo proxyInfo) {
        this.proxyInfo = proxyInfo;
    }

    @Override
    protected void connect(Socket socket, String host, int port) throws IOException {
        socket.connect(new InetSocketAddress(proxyInfo.getAddress(), proxyInfo.getPort()));
        openTunnel(socket, host, port);
    }

    /**
     * Sends CONNECT and reads the answer up to the blank line, one byte at a time, so no byte of
     * the tunnelled stream is consumed.
     */
    private void openTunnel(Socket socket, String host, int port) throws IOException {
        // IPv6 literals need brackets in the authority, so host "::1" with port 443 gives
        // "[::1]:443".
        String authority = (host.indexOf(':') >= 0 ? "[" + host + "]" : host) + ":" + port;
        StringBuilder request = new StringBuilder();
        request.append("CONNECT ").append(authority).append(" HTTP/1.1\r\n");
        request.append("Host: ").append(authority).append("\r\n");
        String username = proxyInfo.getUsername();
        // An empty user name counts as no credentials, and a null password becomes empty, so user
        // "u" encodes "u:".
        if (username != null && !username.isEmpty()) {
            String password = proxyInfo.getPassword() == null ? "" : proxyInfo.getPassword();
            String credentials = Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
            request.append("Proxy-Authorization: Basic ").append(credentials).append("\r\n");
        }
        request.append("\r\n");
        OutputStream out = socket.getOutputStream();
        // Header text is written as ISO-8859-1; the Base64 credentials are plain ASCII.
        out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();

        InputStream in = socket.getInputStream();
        String statusLine = readLine(in);
        String line = statusLine;
        // Skips the remaining header lines up to the blank one, so the tunnel's first byte is the
        // next to be read.
        while (!line.isEmpty()) {
            line = readLine(in);
        }
        String[] parts = statusLine.split(" ");
        // Only status 200 is accepted: "HTTP/1.1 200 Connection established" splits to parts[1] =
        // "200". Any other code, or a bare "HTTP/1.1", is refused.
        if (parts.length < 2 || !parts[0].startsWith("HTTP/") || !parts[1].equals("200")) {
            throw new ProxyException(ProxyType.HTTP, "CONNECT to " + authority + " refused: " + statusLine);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Reads up to LF and drops every CR, so both CRLF and a bare LF end a line; end of stream
        // before the LF means the proxy hung up mid-reply.
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new ProxyException(ProxyType.HTTP, "Proxy closed the connection during CONNECT");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
