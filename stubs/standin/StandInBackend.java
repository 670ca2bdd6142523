/*
 * Stand-in for the backup engine: the separate background process ("the backend") that the desktop
 * client talks to over protobuf-rpc-pro on 127.0.0.1. The engine and its sign-in service are not
 * part of this project; this plain server takes their place so that the client's jobs can run
 * here. It is not a rebuild of them: it keeps its users, nodes and backup folders in a file, reads
 * the real files it backs up and restores, and answers from that.
 *
 * Start: java standin.StandInBackend <working directory>  (see README.md); it then reads commands
 * from its standard input, one a line (see command).
 */
package standin;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.Message;
import com.googlecode.protobuf.pro.duplex.PeerInfo;
import com.googlecode.protobuf.pro.duplex.RpcClientChannel;
import com.googlecode.protobuf.pro.duplex.execute.PendingServerCallState;
import com.googlecode.protobuf.pro.duplex.execute.ServerRpcController;
import com.googlecode.protobuf.pro.duplex.execute.ThreadPoolCallExecutor;
import com.googlecode.protobuf.pro.duplex.listener.TcpConnectionEventListener;
import com.googlecode.protobuf.pro.duplex.logging.NullLogger;
import com.googlecode.protobuf.pro.duplex.server.DuplexTcpServerPipelineFactory;
import com.googlecode.protobuf.pro.duplex.timeout.TimeoutChecker;
import com.googlecode.protobuf.pro.duplex.timeout.TimeoutExecutor;
import com.lanvavo.filesystem.PlatformPaths;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos.DisplayMethod;
import com.lanvavo.protocol.CommonProtos.NotificationType;
import com.lanvavo.protocol.helpers.ShutdownEventHelper;
import com.lanvavo.protocol.helpers.UserNotificationEventHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ch.qos.logback.classic.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the stand-in: listens on a loopback port, writes that port to
 * config/config.xml of its working directory (the file the client's ConfigStore reads) before it
 * accepts a connection, serves ClientBackendService, and keeps one UiSender per client connection.
 * config.xml also names a free loopback port for the client's website log-in server and, as the
 * analytics host, the stand-in's own analytics endpoint, so no run reaches an outside host. Each
 * port is the one config.xml of an earlier run names when that is free, else an ephemeral one.
 */
public final class StandInBackend {
    static final Logger logger = LoggerFactory.getLogger(StandInBackend.class);

    final Path workDir;
    private final BackendService service;
    private final List<UiSender> senders = new CopyOnWriteArrayList<>();
    private NioEventLoopGroup bossGroup;
    private NioEventLoopGroup workerGroup;
    private Channel serverChannel;
    private int port;
    private HttpServer analytics;
    private final List<ExecutorService> executors = new ArrayList<>();

    private StandInBackend(Path workDir) {
        this.workDir = workDir;
        this.service = new BackendService(this);
    }

    public static void main(String[] args) throws Exception {
        // Without a logback file of its own, logback would print every library's debug lines.
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.INFO);
        Path dir = Paths.get(args.length > 0 ? args[0] : ".");
        StandInBackend backend = start(dir);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        logger.info("Stand-in backend listening on 127.0.0.1:{}, config written to {}", backend.getPort(),
                PlatformPaths.getInstance().getConfigFile());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String answer = backend.command(line);
            if (answer != null) {
                System.out.println(answer);
            }
        }
    }

    /**
     * Pushes one command line to every connected client: {@code shutdown}, {@code restart}, or
     * {@code notify <Balloon|TopBar|All> <url or -> <auth|noauth> <title> | <message>}.
     * Returns null when sent, else a one-line answer, and nothing is sent.
     */
    public String command(String line) {
        String[] words = line.trim().split("\\s+", 5);
        if (words.length == 1 && (words[0].equals("shutdown") || words[0].equals("restart"))) {
            broadcast(ShutdownEventHelper.create(words[0].equals("restart")));
            return null;
        }
        int bar = words.length == 5 ? words[4].indexOf('|') : -1;
        if (!words[0].equals("notify") || bar < 0 || !words[1].matches("Balloon|TopBar|All") || !words[3].matches("auth|noauth")) {
            return "Unknown command: shutdown, restart, or notify <Balloon|TopBar|All> <url or -> <auth|noauth> <title> | <message>";
        }
        broadcast(UserNotificationEventHelper.create(words[4].substring(bar + 1).trim(), words[4].substring(0, bar).trim(),
                words[2].equals("-") ? "" : words[2], DisplayMethod.valueOf(words[1]), words[3].equals("auth"),
                NotificationType.NotificationText));
        return null;
    }

    /**
     * Starts a stand-in in workDir, which also becomes the application directory of this process
     * (PlatformPaths.overridePath), so config.xml and the key store land where the client looks.
     */
    public static StandInBackend start(Path workDir) throws Exception {
        Path dir = workDir.toAbsolutePath().normalize();
        Files.createDirectories(dir);
        PlatformPaths.overridePath = dir;
        StandInBackend backend = new StandInBackend(dir);
        backend.listen();
        return backend;
    }

    private void listen() throws Exception {
        DuplexTcpServerPipelineFactory factory = new DuplexTcpServerPipelineFactory(new PeerInfo("127.0.0.1", 0));
        ThreadPoolCallExecutor callExecutor = new ThreadPoolCallExecutor(16, 64, 30, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(2000), Executors.defaultThreadFactory()) {
            /** A client's call shows that its side serves UIService, so its sender may push. */
            @Override
            public void execute(PendingServerCallState call) {
                UiSender sender = senderOf(ServerRpcController.getRpcChannel(call.getController()));
                if (sender != null) {
                    sender.clientCalled();
                }
                super.execute(call);
            }
        };
        factory.setRpcServerCallExecutor(callExecutor);
        factory.setLogger(new NullLogger());
        // Responses of the client's UIService are parsed with it; protobuf 3.21 refuses a null one.
        factory.setExtensionRegistry(ExtensionRegistry.newInstance());
        factory.getRpcServiceRegistry().registerService(ClientAPIProtos.ClientBackendService.newReflectiveBlockingService(service));
        factory.registerConnectionEventListener(new TcpConnectionEventListener() {
            @Override
            public void connectionOpened(RpcClientChannel channel) {
                UiSender sender = new UiSender(channel);
                senders.add(sender);
                sender.start();
                logger.info("Client connected from {}", channel.getPeerInfo());
                service.sendStatus(sender);
                service.engine.scanUnfinished();
            }

            @Override
            public void connectionClosed(RpcClientChannel channel) {
                for (UiSender sender : senders) {
                    if (sender.channel == channel) {
                        senders.remove(sender);
                        sender.close();
                    }
                }
                logger.info("Client disconnected: {}", channel.getPeerInfo());
            }
        });
        TimeoutChecker timeoutChecker = new TimeoutChecker();
        TimeoutExecutor timeoutExecutor = new TimeoutExecutor(1, 1);
        timeoutChecker.setTimeoutExecutor(timeoutExecutor);
        timeoutChecker.startChecking(factory.getRpcClientRegistry());
        executors.add(callExecutor);
        executors.add(timeoutChecker);
        executors.add(timeoutExecutor);

        bossGroup = new NioEventLoopGroup(1);
        workerGroup = new NioEventLoopGroup(4);
        ServerBootstrap bootstrap = new ServerBootstrap();
        bootstrap.group(bossGroup, workerGroup);
        bootstrap.channel(NioServerSocketChannel.class);
        // No accepting until config.xml names the port.
        bootstrap.option(ChannelOption.AUTO_READ, false);
        bootstrap.childOption(ChannelOption.TCP_NODELAY, true);
        bootstrap.childHandler(factory);
        Properties config = readConfig();
        serverChannel = bootstrap.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                freeLoopbackPort(config.getProperty("ClientBackendServicePort")))).sync().channel();
        port = ((InetSocketAddress) serverChannel.localAddress()).getPort();
        String analyticsHost = config.getProperty("AnalyticsHost", "");
        analytics = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                freeLoopbackPort(analyticsHost.substring(analyticsHost.lastIndexOf(':') + 1))), 0);
        analytics.createContext("/", new AnalyticsLog(workDir.resolve("standin").resolve("analytics.log")));
        analytics.start();
        writeConfig(port, freeLoopbackPort(config.getProperty("WebsiteLoginSocketPort")), analytics.getAddress().getPort());
        service.startEngine();
        serverChannel.config().setAutoRead(true);
    }

    /** Writes the ports as Properties XML, through a temporary file so a reader never sees half of it. */
    private static void writeConfig(int port, int websiteLoginPort, int analyticsPort) throws IOException {
        Path file = PlatformPaths.getInstance().getConfigFile();
        Files.createDirectories(file.getParent());
        Properties properties = new Properties();
        properties.setProperty("ClientBackendServicePort", Integer.toString(port));
        properties.setProperty("WebsiteLoginSocketPort", Integer.toString(websiteLoginPort));
        properties.setProperty("AnalyticsHost", "http://127.0.0.1:" + analyticsPort);
        Path tmp = file.resolveSibling("config.xml.tmp");
        try (OutputStream out = Files.newOutputStream(tmp)) {
            properties.storeToXML(out, "Written by the stand-in backend");
        }
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** The entries config.xml holds already (ports of an earlier run), or none. */
    private static Properties readConfig() {
        Properties config = new Properties();
        try (InputStream in = Files.newInputStream(PlatformPaths.getInstance().getConfigFile())) {
            config.loadFromXML(in);
        } catch (IOException e) {
            // No earlier run: every port is new.
        }
        return config;
    }

    /**
     * A loopback port that is free now, for the stand-in or the client to bind: the given one of an
     * earlier run when it is free, so a client that knew it finds the stand-in again, else a new one.
     */
    private static int freeLoopbackPort(String earlier) throws IOException {
        try (ServerSocket socket = new ServerSocket(Integer.parseInt(earlier), 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (IOException | RuntimeException e) {
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                return socket.getLocalPort();
            }
        }
    }

    /** The analytics endpoint: appends each request body as a line to the log and answers success. */
    static final class AnalyticsLog implements HttpHandler {
        private final Path file;

        AnalyticsLog(Path file) {
            this.file = file;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try (InputStream in = exchange.getRequestBody()) {
                byte[] body = in.readAllBytes();
                synchronized (this) {
                    Files.createDirectories(file.getParent());
                    try (OutputStream out = Files.newOutputStream(file, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                        out.write(body);
                        out.write(System.lineSeparator().getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
            byte[] answer = "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
    }

    public int getPort() {
        return port;
    }

    /** Closes the port and every client connection; config.xml stays, as after a crash of the engine. */
    public void stop() {
        service.stopEngine();
        if (analytics != null) {
            analytics.stop(0);
        }
        if (serverChannel != null) {
            serverChannel.close().awaitUninterruptibly();
        }
        for (UiSender sender : senders) {
            sender.channel.close();
            sender.close();
        }
        senders.clear();
        if (workerGroup != null) {
            workerGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS).awaitUninterruptibly();
            bossGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS).awaitUninterruptibly();
        }
        for (ExecutorService executor : executors) {
            executor.shutdownNow();
        }
    }

    /** The sender of the oldest client connection that is still open, or null. */
    UiSender oldestUi() {
        for (UiSender sender : senders) {
            if (sender.isOpen()) {
                return sender;
            }
        }
        return null;
    }

    UiSender senderOf(RpcClientChannel channel) {
        for (UiSender sender : senders) {
            if (sender.channel == channel) {
                return sender;
            }
        }
        return null;
    }

    void broadcast(Message... events) {
        for (UiSender sender : senders) {
            for (Message event : events) {
                sender.send(event);
            }
        }
    }
}
