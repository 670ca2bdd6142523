package com.lanvavo.ui.backend;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.ClientAPIProtos.FilePathInfo;
import com.lanvavo.protocol.ClientAPIProtos.FilePathInfoList;
import com.lanvavo.protocol.ClientAPIProtos.HelpList;
import com.lanvavo.protocol.ClientAPIProtos.NodeFilePath;
import com.lanvavo.protocol.ClientAPIProtos.ProgressStatus;
import com.lanvavo.protocol.ClientAPIProtos.QuotaStatus;
import com.lanvavo.protocol.ClientAPIProtos.UserLoadMode;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.protocol.CommonProtos.LogMessageList;
import com.lanvavo.protocol.CommonProtos.NewUserResult;
import com.lanvavo.protocol.CommonProtos.Node;
import com.lanvavo.protocol.CommonProtos.NodeID;
import com.lanvavo.protocol.CommonProtos.StorageAllocationStatus;
import com.lanvavo.protocol.CommonProtos.VoidWrapper;
import com.lanvavo.protocol.StringWrapperHelper;
import com.lanvavo.protocol.SubjectiveOpinion;
import com.lanvavo.protocol.UninstallInfoHelper;
import com.lanvavo.protocol.helpers.BoolWrapperHelper;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.protocol.helpers.FilePathInfoHelper;
import com.lanvavo.protocol.helpers.NewUserRequestHelper;
import com.lanvavo.protocol.helpers.ProtocolBuffersHelper;
import com.lanvavo.protocol.helpers.RestoreRequestHelper;
import com.lanvavo.protocol.helpers.UserNodesFilterHelper;
import com.lanvavo.ui.MainWindow;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.model.files.tree.FileNode;
import com.lanvavo.util.ApplicationInfo;
import com.lanvavo.util.StringUtils;
import com.lanvavo.files.FileUtil;
import com.lanvavo.filesystem.TestVariation;
import com.lanvavo.filesystem.VariationRegistry;
import com.lanvavo.retry.RetryBuilder;
import com.lanvavo.retry.Retryer;
import com.lanvavo.scheduler.NamedThreadFactory;
import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.config.ConfigStore;
import com.lanvavo.priority.PriorityManager;
import com.github.segmentio.models.EventProperties;
import com.github.segmentio.models.Props;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.RateLimiter;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ServiceException;
import com.googlecode.protobuf.pro.duplex.CleanShutdownHandler;
import com.googlecode.protobuf.pro.duplex.ClientRpcController;
import com.googlecode.protobuf.pro.duplex.PeerInfo;
import com.googlecode.protobuf.pro.duplex.RpcClient;
import com.googlecode.protobuf.pro.duplex.client.DuplexTcpClientPipelineFactory;
import com.googlecode.protobuf.pro.duplex.execute.ThreadPoolCallExecutor;
import com.googlecode.protobuf.pro.duplex.logging.NullLogger;
import com.googlecode.protobuf.pro.duplex.timeout.RpcTimeoutChecker;
import com.googlecode.protobuf.pro.duplex.timeout.TimeoutChecker;
import com.googlecode.protobuf.pro.duplex.timeout.TimeoutExecutor;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Besides the Guice singleton, the constructor stores each new instance in a static field, so code
 * without injection can reach it through getInstance.
 */
@Singleton
@SuppressWarnings({"PMD.CyclomaticComplexity", "PMD.CallSuperInConstructor", "PMD.TooManyMethods", "PMD.TooManyFields", "PMD.CouplingBetweenObjects", "PMD.CouplingBetweenObjects", "PMD.TooManyFields"})
public class BackendClient {

    private final OneTimeThreadPoolExecutor executor;
    // Registered with the RPC pipeline in connect, so the backend can call this service back over
    // the same duplex connection.
    private final ClientAPIProtos.UIService uiService;
    private final ConfigStore config;
    // Rebuilt by connect while the write lock is held; calls that go through beginCall read it
    // only while they hold the read lock.
    ClientAPIProtos.ClientBackendService.BlockingInterface backendStub;
    private RpcClient rpcClient;
    final EventBus eventBus;
    private static BackendClient instance;
    private static final CleanShutdownHandler shutdownHandler = new CleanShutdownHandler();
    // Static, so across every instance in the JVM the crash dump check is queued at most once,
    // however often connect runs.
    private static boolean crashDumpCheckQueued = false;
    // Many calls can hold the read lock at once. connect takes the write lock, so it waits until
    // every call in flight has reached endCall, and new calls wait until the stub is rebuilt.
    final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    final Lock readLock = rwLock.readLock();
    private final Lock writeLock = rwLock.writeLock();
    boolean analyticsIdentified = false;
    final Object trackingLock = new Object();

    private ClientAPIProtos.QuotaStatus quotaStatus;

    // Permits per second for backend calls, starting at 200. newController adds 0.005 per call, so
    // 1000 calls lift 200 to 205. A server overload divides the rate by 10, so 200 becomes 20.
    // adjustRateLimit keeps the rate within 10 to 3000.
    private final RateLimiter rateLimiter = RateLimiter.create(200);

    // Set only after the stub is built in connect. connectIfNeeded checks it without locking,
    // which is why it is volatile.
    volatile boolean connected = false;
    // Only one thread at a time runs a startup attempt; others wait here and then see connected
    // already set.
    private Object startupLock = new Object();
    boolean splashShown = false;

    // Split-test ids by test name. getSplitTestString fills it only while no local node is known
    // and waiting is not requested.
    private final HashMap<String, String> splitTestCache = new HashMap<>();
    final double defaultFactor = 0.2;
    double maxConnectAttempts = 100;

    // Field initializers run in textual order, so maxConnectAttempts must stay declared above this line;
    // declared below it, the cast would read 0.0 and give 0 attempts. The value is read once per
    // instance, so changing maxConnectAttempts later does not change the attempt count.
    Retryer<BackendClient> connectRetryer = new RetryBuilder<BackendClient>()
            .setMaxAttempts((int) maxConnectAttempts).setBackoffEnabled(false)
            .setBackoffBaseDelay(200L).build();

    private final Object nodeLock = new Object();
    // Cached local node. getLocalNode fills it lazily, and onUserNodesUpdate replaces it with the
    // fresh copy from each node list.
    private volatile Node localNode = null;

    // -1 means no backup path has been added through this instance; it is set from System.nanoTime
    // after a successful addBackupPath.
    private long lastBackupAddNanos = -1;
    private final Object quotaLock = new Object();
    final Object sharedResourcesLock = new Object();

    static final Logger logger = LoggerFactory.getLogger(BackendClient.class);
    private boolean autoRepair = true;

    // Each construction overwrites the static instance, so getInstance returns the most recently
    // built client.
    @Inject
    public BackendClient(OneTimeThreadPoolExecutor executor,
                         ClientAPIProtos.UIService uiService, ConfigStore config, EventBus eventBus) {
        this.executor = executor;
        this.uiService = uiService;
        this.config = config;
        this.eventBus = eventBus;
        instance = this;

    }

    // Throws instead of returning null, so a call made before Guice has built the client fails at
    // once.
    public synchronized static BackendClient getInstance() {
        if (instance == null) {
            throw new RuntimeException("Guice has not created an instance yet!");
        } else {
            return instance;
        }
    }


    // The write lock is held for the whole setup, so no call can get past beginCall while
    // backendStub is being replaced. The finally block always releases it, and it queues the
    // crash dump check and SessionInitTask even when connecting failed.
    final void connect() {
        UiUtils.checkInstallation();
        NioEventLoopGroup workerGroup = null;
        // Taken after the installation check and before the config is read, so the whole stub
        // setup is done under the write lock.
        lockWrite();
        try {
            config.load();
            // A missing or non-numeric port makes parseInt throw; the catch below turns that into
            // a RuntimeException.
            int port = Integer.parseInt(
                    config.getProperty("ClientBackendServicePort"));
            PeerInfo server = new PeerInfo("127.0.0.1", port);

            DuplexTcpClientPipelineFactory clientFactory = new DuplexTcpClientPipelineFactory();

            // Both the RPC call executor and the Netty event loop get as many threads as the
            // shared executor's core pool.
            int numThreads = OneTimeThreadPoolExecutor.getInstance().getCorePoolSize();

            NamedThreadFactory threadFactory = new NamedThreadFactory("rpc");
            clientFactory.setRpcServerCallExecutor(
                    new ThreadPoolCallExecutor(numThreads, numThreads, threadFactory));

            final Bootstrap bootstrap = new Bootstrap();

            bootstrap.channel(NioSocketChannel.class);

            // Assigned to the local variable before any later step can fail, so the catch block
            // can shut it down.
            workerGroup = new NioEventLoopGroup(numThreads);
            bootstrap.group(workerGroup);

            bootstrap.handler(clientFactory);
            // Registered so the shared shutdown handler closes this event loop group on shutdown.
            // A failed attempt removes it again below.
            shutdownHandler.addResource(workerGroup);
            clientFactory.setRpcLogger(new NullLogger());
            // Responses are parsed with it; protobuf 3.21 refuses a null registry.
            clientFactory.setExtensionRegistry(ExtensionRegistry.newInstance());
            clientFactory.getRpcServiceRegistry().registerService(uiService);
            // Make the connection attempt.
            rpcClient = clientFactory.peerWith(server, bootstrap);

            // A checker with one thread scans the client registry, so that the timeouts
            // newController sets on each controller are checked.
            TimeoutExecutor timeoutExecutor = new TimeoutExecutor(1, 1);
            RpcTimeoutChecker timeoutChecker = new TimeoutChecker();
            timeoutChecker.setTimeoutExecutor(timeoutExecutor);
            timeoutChecker.startChecking(clientFactory.getRpcClientRegistry());

            backendStub = ClientAPIProtos.ClientBackendService.newBlockingStub(rpcClient);
            logger.info("Established connection with background service.",
                    CommonProtos.LogType.UIBackend, CommonProtos.LogSubType.Service);
            // Set last, so isReady and connectIfNeeded only see true once rpcClient and
            // backendStub are both usable.
            connected = true;
        } catch (Exception e) {
            // Releases the threads of a failed attempt and drops the group from the shutdown
            // handler, so retries do not pile up event loops.
            if (workerGroup != null) {
                workerGroup.shutdownGracefully();
                shutdownHandler.removeResource(workerGroup);
            }

            throw new RuntimeException(e);
        } finally {
            unlockWrite();
            queueCrashDumpCheck();
            executor.enqueue(new SessionInitTask(this));
        }
    }

    // Calls the backend only when a key store exists; otherwise it returns without fetching and
    // the local node stays unknown.
    final void refreshLocalNode() {
        if (FileUtil.keyStoreExists()) {
            getLocalNode();
        }
    }

    final void unlockWrite() {
        writeLock.unlock();
    }

    // Unlike most calls, this one skips beginCall and endCall, so it neither connects on demand,
    // waits on the rate limiter nor takes the read lock. backendStub must already be set.
    public CommonProtos.BoolWrapper isOnlyInstanceAtHost(boolean launchedDirectly) {
        try {
            return backendStub.isOnlyInstanceAtHost(newDefaultController(), BoolWrapperHelper.create(launchedDirectly));
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        }
    }

    // Later calls return at once because the static flag is set before the checker is enqueued.
    private void queueCrashDumpCheck() {
        if (crashDumpCheckQueued) {
            return;
        }
        crashDumpCheckQueued = true;
        OneTimeThreadPoolExecutor.getInstance().enqueue(new CrashDumpChecker(this));
    }

    // 1000 * 60 * 3 gives 180000 ms, a three-minute timeout used by most calls.
    private ClientRpcController newDefaultController() {
        return newController(1000 * 60 * 3);
    }

    // rpcClient must be set, which beginCall makes sure of through ensureConnected. Each
    // controller also nudges the rate limit up, so the rate recovers step by step after an
    // overload cut.
    ClientRpcController newController(int timeout) {
        ClientRpcController controller = rpcClient.newRpcController();
        controller.setTimeoutMs(timeout);
        // Slowly raise the call rate again with every call
        adjustRateLimit(rateLimiter.getRate() + 0.005);
        return controller;
    }

    public boolean hasLocalNode() {
        return localNode != null;
    }

    // Can trigger a backend fetch through getLocalNode. Returns null when that node is null or
    // empty rather than handing back an empty id.
    public CommonProtos.NodeID getLocalNodeId() {
        Node node = getLocalNode();
        if (ProtocolBuffersHelper.isNullOrEmpty(node)) {
            return null;
        }
        return node.getId();
    }

    public void trackEvent(String eventName) {
        trackEvent(eventName, null, false);
    }

    public void trackEvent(String eventName, boolean trackOnce) {
        trackEvent(eventName, null, trackOnce);
    }

    public void trackEvent(String eventName, EventProperties properties) {
        trackEvent(eventName, properties, false);
    }

    // Null properties become an empty EventProperties. The event is enqueued on the shared
    // executor, so this returns before it is sent.
    public void trackEvent(String eventName, EventProperties properties, boolean trackOnce) {
        if (properties == null) {
            properties = new EventProperties();
        }
        OneTimeThreadPoolExecutor.getInstance().enqueue(new TrackUserTask(this, properties, eventName, trackOnce));
    }

    @SuppressWarnings("LoggerStringConcat")
    void addSplitTestProperties(Props properties) {
        try {
            for (Map.Entry<String, TestVariation> entry : VariationRegistry.getRegistry().entrySet()) {
                String testName = entry.getKey();
                String userId = this.getSplitTestString(testName, true);
                Object[] values = entry.getValue().getValues();
                int chosenIndex = VariationRegistry.chooseIndex(userId, testName);
                String chosenValue = String.valueOf(chosenIndex);
                if (values != null) {
                    chosenValue = values[chosenIndex].toString();
                }
                properties.put("Test: " + testName, chosenValue);
            }
        } catch (Exception e) {
            logger.error("Error while adding split test properties to analytics", CommonProtos.LogType.UI, CommonProtos.LogSubType.Analytics, e);
        }
    }

    // Adds nothing when no local node is cached. Quota sizes are added only once a quota status is
    // known; getQuotaStatus reads the cache and never calls the backend.
    public void addNodeProperties(Props properties) {
        try {
            if (hasLocalNode()) {
                CommonProtos.SharedResources resources = getLocalNode().getSharedResources();

                properties.put("IsSharingComputingResources", resources.getIsSharingComputingResources());
                AnalyticsTracker.putRoundedSize(properties, "SharedSpace", resources.getSharedSpace());
                ClientAPIProtos.QuotaStatus quota = getQuotaStatus();
                if (quota != null) {
                    AnalyticsTracker.putRoundedSize(properties, "QuotaSize", quota.getQuota().getSize());
                    AnalyticsTracker.putRoundedSize(properties, "UsedSpace", quota.getUsedQuota());
                }
                // Dividing by 8.64E7, the milliseconds in a day, turns the elapsed milliseconds
                // into days; 1.296E8 ms gives 1.5.
                properties.put("DaysSinceNodeCreation", FileUtil.elapsedSinceKeyStoreCreated(System.currentTimeMillis()) / 8.64E7);
            }
        } catch (Exception e) {
            logger.error("Error while adding node properties to analytics", CommonProtos.LogType.UI, CommonProtos.LogSubType.Analytics, e);
        }
    }

    private CommonProtos.VoidWrapper defaultVoidWrapper() {
        return CommonProtos.VoidWrapper.getDefaultInstance();
    }

    // Returns null when getLocalNode yields null, instead of building an opinion from it.
    public SubjectiveOpinion getSubjectiveOpinion() {
        Node node = getLocalNode();
        if (node == null) {
            return null;
        }
        return SubjectiveOpinion.fromNode(node);
    }


    // Gathers path, folder flag, source node and overwrite flag from the tree node and wraps any
    // failure, including a backend error, in a RuntimeException.
    public void startRestore(FileNode fileNode, Path toPath) {

        try {
            FilePathInfo filePathInfo = FilePathInfoHelper.create(fileNode.getFilePath(), fileNode.isFolder());
            NodeID fromNode = fileNode.getNodeId();
            boolean allowOverwrite = fileNode.isOverwriteAllowed();

            startRestoreRequest(filePathInfo, fromNode, allowOverwrite, toPath);

        } catch (Exception e) {
            throw new RuntimeException(e);//NOPMD
        }
    }

    @Subscribe
    public void onQuotaUpdate(ClientAPIProtos.QuotaUpdateEvent event) {
        quotaStatus = event.getQuota();
    }

    @Subscribe
    public void onUserNodesUpdate(ClientAPIProtos.UserNodesUpdateEvent event) {
        CommonProtos.NodeList nodes = event.getAllUserNodes();
        if (hasLocalNode()) {
            CommonProtos.NodeID localId = getLocalNodeId();
            for (CommonProtos.Node node : nodes.getNodesList()) {
                if (localId.equals(node.getId())) {
                    localNode = node;
                }
            }
        }
    }

    // The three flags go to the backend as a filter, and the matching nodes are returned as a
    // list.
    public List<CommonProtos.Node> getAllUserNodes(boolean ignoreClientNodes, boolean onlineNodesOnly, boolean includeVirtualNodes) {
        beginCall();
        try {
            CommonProtos.NodeList nodeList = backendStub.getAllUserNodes(newDefaultController(),
                    UserNodesFilterHelper.create(ignoreClientNodes, onlineNodesOnly, includeVirtualNodes));
            return nodeList.getNodesList();
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
        }
    }

    // The order matters. Connecting may take the write lock, which a thread already holding the
    // read lock could never get. Waiting on the rate limiter before locking also keeps a throttled
    // call from holding the read lock while connect waits for it.
    final void beginCall() {
        ensureConnected();
        rateLimiter.acquire();
        readLock.lock();
    }

    // Must run once for each beginCall, in a finally block, or connect would wait forever for the
    // write lock.
    final void endCall() {
        readLock.unlock();
    }

    // Connects with retries, so the first call after startup can wait through many attempts.
    public void ensureConnected() {
        connectIfNeeded(true);
    }

    // Does nothing once connected. startupLock serializes connection attempts. With retry set,
    // startup runs through connectRetryer (up to 100 attempts); otherwise it runs once and its
    // exception propagates wrapped. The splash is closed whatever the outcome.
    public void connectIfNeeded(boolean retry) {
        // Checked before taking startupLock so calls on a live connection avoid the monitor. A
        // thread that waited here runs startup again, because the flag is not checked a second
        // time inside the lock.
        if (!connected) {
            synchronized (startupLock) {
                try {
                    final Callable<BackendClient> startupCallable = new StartupCallable(this); //NOPMD                 
                    if (retry) {
                        connectRetryer.executeWithLogging(startupCallable, false);
                    } else {
                        startupCallable.call();
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);//NOPMD
                } finally {
                    if (splashShown) {
                        MainWindow.closeSplashDialog();
                    }
                }
            }
        }
    }

    // The id used for the pick can come from a backend fetch of the local node, so the first call
    // may block on the backend.
    public <T> T getSplitTestValue(String testName, T... possibleValues) {
        String userId = this.getSplitTestString(testName, true);
        return VariationRegistry.pick(userId, testName, possibleValues);
    }

    // A cached id is returned first. With no local node and waiting asked for, it fetches the
    // node, which sets AnalyticsTracker.hostName to the user id. Without waiting it caches the
    // current host name for the test. Either way it returns the current host name, and it caches
    // only in the no-wait case.
    private String getSplitTestString(String testName, boolean tryToWaitForId) {
        String userId = splitTestCache.get(testName);
        if (!StringUtils.isNullOrEmpty(userId)) {
            return userId;
        }
        if (!hasLocalNode()) {
            if (tryToWaitForId) {
                refreshLocalNode();
            } else {
                splitTestCache.put(testName, AnalyticsTracker.hostName);
            }
        }
        return AnalyticsTracker.hostName;
    }

    // Holding nodeLock means concurrent first calls make one fetch; later calls return the cached
    // node without touching the backend.
    public Node getLocalNode() {
        synchronized (nodeLock) {
            Node result = localNode;
            if (result != null) {
                return result;
            }
            beginCall();
            try {
                Node fetchedNode = backendStub.getLocalNode(newDefaultController(), defaultVoidWrapper());
                // Assigned before initSplitTests, so hasLocalNode is already true when the
                // split-test lookups run and they do not fetch the node again.
                localNode = fetchedNode;

                // From here on, split-test picks and analytics use the user id as a decimal string
                // instead of the earlier host name.
                AnalyticsTracker.hostName = Long.valueOf(fetchedNode.getUserId().getId()).toString();
                initSplitTests();
                return fetchedNode;
            } catch (ServiceException e) {
                handleBackendError(e);
                throw new RuntimeException(e);
            } finally {
                endCall();
            }
        }
    }

    // Catches Throwable so a split-test failure is only logged and does not fail the node fetch
    // that called it.
    private void initSplitTests() {
        try {
            PriorityManager.setLowMeansIdle(getSplitTestValue("LanvavoDesktop low means idle", new Boolean[0]));
            PriorityManager.setHighMeansIdle(getSplitTestValue("LanvavoDesktop high means idle", new Boolean[0]));
        } catch (Throwable e) {
            logger.error("Error while initializing split test!", CommonProtos.Severity.Severity3, e);
        }
    }

    public void removeRootRestorePath(CommonProtos.FilePath filePath) {
        beginCall();
        try {
            backendStub.removeRootRestorePath(newDefaultController(), filePath);
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
        }
    }

    public FilePathInfoList getRootRestorePaths() {
        beginCall();
        try {
            // 1000 * 60 * 4 gives 240000 ms, a minute more than the default timeout.
            return backendStub.getRootRestorePaths(newController(1000 * 60 * 4), defaultVoidWrapper());
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
        }
    }

    public FilePathInfoList getRestoreChildPaths(NodeFilePath parentPath) {
        beginCall();
        try {
            return backendStub.getRestoreChildPaths(newDefaultController(), parentPath);
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
        }
    }

    public FilePathInfoList getAllBackupPaths() {
        beginCall();
        try {
            return backendStub.getAllBackupPaths(newDefaultController(), defaultVoidWrapper());
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
        }
    }

    // Long.MAX_VALUE stands for never, so comparing the result with any threshold reads as long
    // ago.
    public long millisSinceBackupAdded() {
        if (lastBackupAddNanos < 0) {
            return Long.MAX_VALUE;
        }
        return StringUtils.millisSince(lastBackupAddNanos);
    }

    public void addBackupPath(CommonProtos.FilePath path) {
        beginCall();
        try {
            backendStub.addBackupPath(newDefaultController(), path);
            // Recorded only after the call returned without error; a failed add leaves the earlier
            // time in place.
            lastBackupAddNanos = System.nanoTime();
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
        }
    }

    public ProgressStatus getBackupProgress(FilePath node) {
        beginCall();
        try {
            // 1000 * 60 * 8 gives 480000 ms; progress queries get the longest timeout in this
            // client.
            return backendStub.getBackupProgress(newController(1000 * 60 * 8), node);
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
        }
    }

    public ProgressStatus getFileRestoreProgress(FilePath path) {
        beginCall();
        try {
            return backendStub.getFileRestoreProgress(newController(1000 * 60 * 8), path);
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
        }
    }

    public CommonProtos.AutoFillSuggestionResponse getAutoFillSuggestion(CommonProtos.AutoFillSuggestionRequest autoFillSuggestionRequest) {
        beginCall();
        try {
            // A short 20-second timeout (20000 ms), shorter than the default.
            return backendStub.getAutoFillSuggestion(newController(1000 * 20), autoFillSuggestionRequest);
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
        }
    }

    // On a successful result it tracks a one-time "Logged in" event; "Was auto-login" is true
    // whenever a referrer name is given.
    public NewUserResult loginOrRegisterUser(String userName, String password, String passwordRepeated, boolean termsAccepted, boolean isRegistrationRequest, String referredByUserName) {
        beginCall();
        try {
            NewUserResult newUserResult = backendStub.loginOrRegisterUser(newDefaultController(), NewUserRequestHelper
                    .create(userName, password, passwordRepeated, termsAccepted, isRegistrationRequest, referredByUserName));
            if (newUserResult.getCode() == CommonProtos.NewUserResultCode.Successful) {
                EventProperties eventProperties = new EventProperties();
                eventProperties.put("Was auto-login", !StringUtils.isNullOrEmpty(referredByUserName));
                eventProperties.put("Purpose Is Registration", isRegistrationRequest);
                trackEvent("Logged in", eventProperties, true);
            }
            return newUserResult;
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
            // Runs after the read lock is released and on both success and failure, so a login
            // that created a key store gets its local node fetched.
            refreshLocalNode();
        }
    }

    // Returns false when the backend call fails instead of throwing. The "Deleting node" event is
    // tracked in either case.
    public boolean deleteNode(CommonProtos.NodeID nodeId) {
        beginCall();
        try {
            return backendStub.deleteNode(newDefaultController(), nodeId).getValue();
        } catch (ServiceException e) {
            handleBackendError(e);
            return false;
        } finally {
            endCall();
            trackEvent("Deleting node");
        }
    }

    private void trackUninstall() {
        EventProperties properties = new EventProperties();
        addNodeProperties(properties);
        AnalyticsTracker.track("Uninstalling", properties, true);
    }

    // The uninstall is tracked before the backend call, so the event is sent even if the report
    // then fails.
    public void reportUninstall(boolean deleteBackedUpFiles, boolean deleteSettings) {
        trackUninstall();
        beginCall();
        try {
            ClientAPIProtos.UninstallInfo uninstallInfo = UninstallInfoHelper.create(deleteBackedUpFiles, deleteSettings);
            backendStub.reportUninstall(newDefaultController(), uninstallInfo);
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
        }
    }

    public void emptyRecycleBin() {
        beginCall();
        try {
            backendStub.emptyRecycleBinOfLocalNode(newDefaultController(), VoidWrapper.getDefaultInstance());
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
        }
    }

    public QuotaStatus getQuotaStatus() {
        return quotaStatus;
    }

    // Fetches only while nothing is cached; afterwards it returns the cache, which only EventBus
    // quota updates replace. quotaLock stops two threads from fetching at the same time.
    public QuotaStatus fetchQuotaStatus() {
        beginCall();
        try {
            synchronized (quotaLock) {
                if (quotaStatus == null) {
                    quotaStatus = backendStub.getQuotaStatus(newDefaultController(), defaultVoidWrapper());
                }
                return quotaStatus;
            }
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
        }
    }

    public void removeBackupPath(CommonProtos.FilePath path) {
        beginCall();
        try {
            backendStub.removeBackupPath(newDefaultController(), path);
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
        }
    }

    public void pauseBackups() {
        beginCall();
        try {
            backendStub.pause(newDefaultController(), defaultVoidWrapper());
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
        }
    }

    public void runBackups() {
        beginCall();
        try {
            backendStub.run(newDefaultController(), defaultVoidWrapper());
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
        }
    }

    public void refresh() {
        beginCall();
        try {
            // Uses a 5-second timeout and ignores the reply.
            backendStub.requestUIStatus(newController(5000), defaultVoidWrapper());
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
        }
    }

    public StorageAllocationStatus getStorageAllocationStatus() {
        beginCall();
        try {
            return backendStub.getStorageAllocationStatus(newDefaultController(), defaultVoidWrapper());
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);
        } finally {
            endCall();
        }
    }

    public void updateSharedResources(CommonProtos.SharedResources sharedResources, Runnable callback) {
        // Runs asynchronously on the injected executor; the updater receives the callback.
        executor.execute(new SharedResourcesUpdater(this, sharedResources, callback));
    }

    // The "Starting restore" event is tracked whether or not the request succeeded.
    private void startRestoreRequest(FilePathInfo source, NodeID fromNode, boolean allowOverWrite, Path toPath) {
        beginCall();
        try {
            backendStub.createRestore(newDefaultController(), RestoreRequestHelper.create(source, fromNode, allowOverWrite, toPath));
        } catch (ServiceException e) {
            handleBackendError(e);
            throw new RuntimeException(e);//NOPMD
        } finally {
            endCall();
            trackEvent("Starting restore");
        }
    }

    // Errors are handled and swallowed, so callers get no sign that the cancel failed.
    public void cancelRestoresOfFile(Path path) {
        beginCall();
        try {
            backendStub.cancelAllRestoresOfFile(newDefaultController(), FilePathHelper.create(path));
        } catch (ServiceException e) {
            handleBackendError(e);
        } finally {
            endCall();
        }
    }

    // Like cancelRestoresOfFile, a backend error is handled but not rethrown.
    public void addWhiteListPath(Path path) {
        beginCall();
        try {
            backendStub.whiteListPath(newDefaultController(), FilePathHelper.create(path));
        } catch (ServiceException e) {
            handleBackendError(e);
        } finally {
            endCall();
        }
    }

    // Swallows errors so that sending logs never throws back into the logging path.
    public void sendLogs(LogMessageList logs) {
        beginCall();
        try {
            backendStub.log(newDefaultController(), logs);
        } catch (ServiceException e) {
            handleBackendError(e);
        } finally {
            endCall();
        }
    }

    // Returns an empty string on failure, so callers have to treat "" as no token.
    public String getUserAuthenticationToken() {
        beginCall();
        try {
            return backendStub.getUserAuthenticationToken(newDefaultController(), defaultVoidWrapper()).getValue();
        } catch (ServiceException e) {
            handleBackendError(e);
            return "";
        } finally {
            endCall();
        }
    }

    // Falls back to true on failure.
    public boolean isReferer() {
        beginCall();
        try {
            return backendStub.isReferer(newDefaultController(), defaultVoidWrapper()).getValue();
        } catch (ServiceException e) {
            handleBackendError(e);
            return true;
        } finally {
            endCall();
        }
    }

    public boolean isBackupNode() {
        beginCall();
        try {
            return backendStub.isBackupNode(newDefaultController(), defaultVoidWrapper()).getValue();
        } catch (ServiceException e) {
            handleBackendError(e);
            // On errors, backup features stay enabled
            return true;
        } finally {
            endCall();
        }
    }

    // Sends this build's version with a 5-second timeout. A failed check is only handled, not
    // rethrown.
    public void validateVersion() {
        beginCall();
        try {
            String version = ApplicationInfo.getVersion(this.getClass());
            backendStub.validateVersionNumber(newController(5000), StringWrapperHelper.create(version));
        } catch (ServiceException e) {
            handleBackendError(e);
        } finally {
            endCall();
        }
    }

    // Returns null on failure, so callers must check for null.
    public HelpList getPotentialIssues(ClientAPIProtos.HelpState lastKnownHelpState) {
        beginCall();
        try {
            return backendStub.getPotentialIssues(newController(5000), lastKnownHelpState);
        } catch (ServiceException e) {
            handleBackendError(e);
            return null;
        } finally {
            endCall();
        }
    }

    // Backend errors are handled and swallowed here.
    public void setUserLoadMode(UserLoadMode loadMode) {
        beginCall();
        try {
            backendStub.setUserLoadMode(newController(5000), loadMode);
        } catch (ServiceException e) {
            handleBackendError(e);
        } finally {
            endCall();
        }
    }

    public void clearTempDirectory() {
        beginCall();
        try {
            // 1000 * 10 gives a 10-second timeout.
            backendStub.clearTempDirectory(newController(1000 * 10), defaultVoidWrapper());
        } catch (ServiceException e) {
            handleBackendError(e);
        } finally {
            endCall();
        }
    }

    // When false, handleBackendError still adjusts the rate or logs, but it stops before any
    // repair.
    public void setAutoRepair(boolean autoRepair) {
        this.autoRepair = autoRepair;
    }

    @SuppressWarnings("squid:S1989")
    void handleBackendError(Exception e) {
        String message = e.getMessage();
        if (StringUtils.contains(message, "server overload")) {
            adjustRateLimit(rateLimiter.getRate() / 10);
            StringUtils.sleep(1000L);
        } else {
            logger.error("An error occurred when contacting the backend", CommonProtos.LogType.UIBackend, CommonProtos.LogSubType.Contact, e);
        }

        // With auto-repair off, the caller returns or rethrows right after the rate adjustment or
        // the log entry.
        if (!autoRepair) {
            return;
        }

        // Try to repair the connection
        if (StringUtils.contains(message, "channel closed") || StringUtils.contains(message, "forced closure")) {
            UiUtils.checkInstallation();
        }
        // A repair is requested after every error that gets this far, the overload case included,
        // and the caller then pauses 200 ms.
        repairConnection();
        StringUtils.sleep(200L);
    }

    private void adjustRateLimit(double rate) {
        // Keeps the rate within 10 to 3000, so a cut from 50 gives 10 rather than 5, and repeated
        // raises stop at 3000.
        double newRate = StringUtils.clamp(rate, 10, 3000);
        rateLimiter.setRate(newRate);
    }

    final Object connectLock = new Object();
    volatile boolean repairing = false;

    // Does nothing while repairing is true, so errors that come in bursts do not queue several
    // repairers. Otherwise the repair runs on the shared executor.
    private void repairConnection() {
        if (repairing) {
            logger.info("Connection is already being repaired. Ignoring.");
            return;
        }
        OneTimeThreadPoolExecutor.getInstance().execute(new ConnectionRepairer(this));
    }

    // Checks the live channel, unlike isReady, which reports the connected flag set by connect.
    public boolean isConnected() {
        return rpcClient != null && rpcClient.getChannel().isOpen();
    }

    final void lockWrite() {
        writeLock.lock();
    }

    // Closes the RPC client if one was created; the connected flag is not changed here.
    public void disconnect() {
        if (rpcClient != null) {
            rpcClient.close();
        }
    }

    public boolean isReady() {
        return connected;
    }

    // Asks getSplitTestString not to wait, so this flag never triggers a backend fetch; it then
    // picks between false and true.
    private boolean getSplitTestFlag(final String splitTestName) {
        String userId = this.getSplitTestString(splitTestName, false);
        return VariationRegistry.pick(userId, splitTestName, false, true);
    }

    public boolean isShowBackupStarting() {
        return getSplitTestFlag("Show backup is starting composite");
    }

    // Unlike getSplitTestFlag, this waits for the local node, so it may call the backend.
    public boolean isSlowProgressReload() {
        String testName = "Slow progress reload";
        String userId = this.getSplitTestString(testName, true);
        return VariationRegistry.pick(userId, testName, new Boolean[0]);
    }
}
