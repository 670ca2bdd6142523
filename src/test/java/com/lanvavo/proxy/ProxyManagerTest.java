package com.lanvavo.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvavo.proxy.socket.DirectSocketFactory;
import com.lanvavo.proxy.socket.HttpProxySocketFactory;
import com.lanvavo.proxy.socket.Socks5SocketFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.SocketFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * Socket factories and ProxyManager's choice, against a small HTTP/SOCKS4/SOCKS5 proxy and an echo
 * server, both on loopback.
 */
class ProxyManagerTest {

    static ServerSocket echo;
    static LoopbackProxy http;
    static LoopbackProxy socks4;
    static LoopbackProxy socks5;

    @BeforeAll
    static void start() throws IOException {
        echo = listen();
        daemon(() -> {
            while (true) {
                Socket s = echo.accept();
                daemon(() -> s.getInputStream().transferTo(s.getOutputStream()));
            }
        });
        http = new LoopbackProxy(ProxyType.HTTP);
        socks4 = new LoopbackProxy(ProxyType.SOCKS4);
        socks5 = new LoopbackProxy(ProxyType.SOCKS5);
    }

    @AfterAll
    static void stop() throws IOException {
        echo.close();
        http.server.close();
        socks4.server.close();
        socks5.server.close();
    }

    @ParameterizedTest
    @EnumSource(ProxyType.class)
    void connectsThroughEachSocketFactory(ProxyType type) throws IOException {
        LoopbackProxy proxy = type == ProxyType.HTTP ? http : type == ProxyType.SOCKS4 ? socks4 : socks5;
        ProxyInfo info = type == ProxyType.NONE ? ProxyInfo.none()
                : new ProxyInfo(type, "127.0.0.1", proxy.server.getLocalPort(), "user", "secret");
        int before = proxy.tunnels.get();
        try (Socket socket = info.getSocketFactory().createSocket("127.0.0.1", echo.getLocalPort())) {
            assertEquals("ping", roundTrip(socket, "ping"));
        }
        assertEquals(type == ProxyType.NONE ? before : before + 1, proxy.tunnels.get());
    }

    @ParameterizedTest
    @EnumSource(value = ProxyType.class, names = {"HTTP", "SOCKS4", "SOCKS5"})
    void refusedTunnelIsAProxyException(ProxyType type) {
        LoopbackProxy proxy = type == ProxyType.HTTP ? http : type == ProxyType.SOCKS4 ? socks4 : socks5;
        ProxyInfo info = new ProxyInfo(type, "127.0.0.1", proxy.server.getLocalPort(), "intruder", "wrong");
        assertThrows(ProxyException.class, () -> info.getSocketFactory().createSocket("127.0.0.1", echo.getLocalPort()));
    }

    @Test
    void choosesTheFirstUsableSystemProxyForRemoteHostsOnly() throws IOException {
        ServerSocket dead = listen();
        int deadPort = dead.getLocalPort();
        dead.close();
        try {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(http.server.getLocalPort()));
            System.setProperty("java.net.socks.username", "user");
            System.setProperty("java.net.socks.password", "secret");
            // Installing again, as AnalyticsTracker does, must keep the system's selector underneath.
            ProxyManager.install();
            assertInstanceOf(DirectSocketFactory.class, ProxyManager.getSocketFactory("localhost"));
            SocketFactory factory = ProxyManager.getSocketFactory("backup.example");
            assertInstanceOf(HttpProxySocketFactory.class, factory);
            try (Socket socket = factory.createSocket("127.0.0.1", echo.getLocalPort())) {
                assertEquals("via proxy", roundTrip(socket, "via proxy"));
            }
            // The SOCKS credentials go to the SOCKS proxy alone.
            assertNull(ProxyManager.getProxyInfo("backup.example").getUsername());

            // An HTTP proxy that refuses connections fails its probe, so the SOCKS proxy is chosen.
            System.setProperty("http.proxyPort", String.valueOf(deadPort));
            System.setProperty("socksProxyHost", "127.0.0.1");
            System.setProperty("socksProxyPort", String.valueOf(socks5.server.getLocalPort()));
            assertInstanceOf(Socks5SocketFactory.class, ProxyManager.getSocketFactory("backup.example"));
            assertEquals("secret", ProxyManager.getProxyInfo("backup.example").getPassword());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("socksProxyHost");
            System.clearProperty("socksProxyPort");
            System.clearProperty("java.net.socks.username");
            System.clearProperty("java.net.socks.password");
        }
    }

    static String roundTrip(Socket socket, String text) throws IOException {
        socket.getOutputStream().write((text + "\n").getBytes(StandardCharsets.UTF_8));
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
    }

    static ServerSocket listen() throws IOException {
        return new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    interface IoTask {
        void run() throws IOException;
    }

    static void daemon(IoTask task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (IOException ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Test proxy accepting user "user" / "secret" (HTTP and SOCKS5 also anonymous users). Loopback targets are tunnelled; any other
     * target (ProxyManager's reachability probe) is answered as reachable, then closed.
     */
    static class LoopbackProxy {
        final ServerSocket server = listen();
        final AtomicInteger tunnels = new AtomicInteger();

        LoopbackProxy(ProxyType type) throws IOException {
            daemon(() -> {
                while (true) {
                    Socket client = server.accept();
                    daemon(() -> serve(type, client));
                }
            });
        }

        void serve(ProxyType type, Socket client) throws IOException {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            String host;
            int port;
            boolean allowed;
            if (type == ProxyType.HTTP) {
                String[] target = readLine(in).split(" ")[1].split(":");
                String auth = null;
                for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                    auth = line.startsWith("Proxy-Authorization: ") ? line : auth;
                }
                allowed = auth == null || auth.equals("Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes()));
                host = target[0];
                port = Integer.parseInt(target[1]);
                out.write((allowed ? "HTTP/1.1 200 Connection established\r\n\r\n" : "HTTP/1.1 407 Proxy Authentication Required\r\n\r\n").getBytes());
            } else if (type == ProxyType.SOCKS4) {
                byte[] head = new byte[8];
                in.readFully(head);
                port = (head[2] & 0xff) << 8 | head[3] & 0xff;
                host = InetAddress.getByAddress(java.util.Arrays.copyOfRange(head, 4, 8)).getHostAddress();
                allowed = readLine(in).equals("user");
                out.write(new byte[]{0, (byte) (allowed ? 90 : 91), 0, 0, 0, 0, 0, 0});
            } else {
                byte[] methods = in.readNBytes(in.readUnsignedShort() & 0xff);
                allowed = methods[methods.length - 1] == 0;
                out.write(new byte[]{5, (byte) (allowed ? 0 : 2)});
                if (!allowed) {
                    in.readUnsignedByte();
                    String user = new String(in.readNBytes(in.readUnsignedByte()));
                    String password = new String(in.readNBytes(in.readUnsignedByte()));
                    allowed = user.equals("user") && password.equals("secret");
                    out.write(new byte[]{1, (byte) (allowed ? 0 : 1)});
                }
                if (!allowed) {
                    client.close();
                    return;
                }
                in.readFully(new byte[4]);
                host = new String(in.readNBytes(in.readUnsignedByte()));
                port = in.readUnsignedShort();
                out.write(new byte[]{5, 0, 0, 1, 127, 0, 0, 1, 0, 0});
            }
            if (!allowed || !host.equals("127.0.0.1")) {
                client.close();
                return;
            }
            tunnels.incrementAndGet();
            Socket target = new Socket(host, port);
            daemon(() -> target.getInputStream().transferTo(out));
            in.transferTo(target.getOutputStream());
        }

        static String readLine(DataInputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b > 0 && b != '\n'; b = in.read()) {
                if (b != '\r') {
                    line.write(b);
                }
            }
            return line.toString(StandardCharsets.ISO_8859_1);
        }
    }
}
