/*
 * Part of the stand-in for the backup engine (see StandInBackend), not of this project:
 * its ClientBackendService methods.
 */
package standin;

import com.google.protobuf.Message;
import com.google.protobuf.RpcController;
import com.google.protobuf.ServiceException;
import com.googlecode.protobuf.pro.duplex.RpcClientChannel;
import com.googlecode.protobuf.pro.duplex.execute.ServerRpcController;
import com.lanvavo.files.FileUtil;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.ClientAPIProtos.BackupProgressChangedEvent;
import com.lanvavo.protocol.ClientAPIProtos.BackupStatusEvent;
import com.lanvavo.protocol.ClientAPIProtos.FilePathInfo;
import com.lanvavo.protocol.ClientAPIProtos.FilePathInfoList;
import com.lanvavo.protocol.ClientAPIProtos.Help;
import com.lanvavo.protocol.ClientAPIProtos.HelpList;
import com.lanvavo.protocol.ClientAPIProtos.HelpState;
import com.lanvavo.protocol.ClientAPIProtos.NodeFilePath;
import com.lanvavo.protocol.ClientAPIProtos.ProgressStatus;
import com.lanvavo.protocol.ClientAPIProtos.QuotaStatus;
import com.lanvavo.protocol.ClientAPIProtos.QuotaUpdateEvent;
import com.lanvavo.protocol.ClientAPIProtos.RestoreConnectionStatusEvent;
import com.lanvavo.protocol.ClientAPIProtos.RestoreRequest;
import com.lanvavo.protocol.ClientAPIProtos.RestoreWindowEvent;
import com.lanvavo.protocol.ClientAPIProtos.SoftwareStatus;
import com.lanvavo.protocol.ClientAPIProtos.StorageAllocationUpdateEvent;
import com.lanvavo.protocol.ClientAPIProtos.UninstallInfo;
import com.lanvavo.protocol.ClientAPIProtos.UserLoadMode;
import com.lanvavo.protocol.ClientAPIProtos.UserNodesFilter;
import com.lanvavo.protocol.ClientAPIProtos.UserNodesUpdateEvent;
import com.lanvavo.protocol.CommonProtos.AutoFillSuggestionRequest;
import com.lanvavo.protocol.CommonProtos.AutoFillSuggestionResponse;
import com.lanvavo.protocol.CommonProtos.BoolWrapper;
import com.lanvavo.protocol.CommonProtos.EmailAndCount;
import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.protocol.CommonProtos.LogMessage;
import com.lanvavo.protocol.CommonProtos.LogMessageList;
import com.lanvavo.protocol.CommonProtos.NewUserRequest;
import com.lanvavo.protocol.CommonProtos.NewUserResult;
import com.lanvavo.protocol.CommonProtos.NewUserResultCode;
import com.lanvavo.protocol.CommonProtos.Node;
import com.lanvavo.protocol.CommonProtos.NodeID;
import com.lanvavo.protocol.CommonProtos.NodeList;
import com.lanvavo.protocol.CommonProtos.SharedResources;
import com.lanvavo.protocol.CommonProtos.StorageAllocationStatus;
import com.lanvavo.protocol.CommonProtos.StringWrapper;
import com.lanvavo.protocol.CommonProtos.UserID;
import com.lanvavo.protocol.CommonProtos.UserNotificationEvent;
import com.lanvavo.protocol.CommonProtos.UserQuota;
import com.lanvavo.protocol.CommonProtos.VoidWrapper;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.protocol.helpers.HelpHelper;
import com.lanvavo.protocol.helpers.ProgressStatusHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.crypto.KeyGenerator;

/**
 * Part of the stand-in for the backup engine: every ClientBackendService method the client calls,
 * answered from the kept State, the BackupEngine and the restores, and the events pushed back.
 */
final class BackendService implements ClientAPIProtos.ClientBackendService.BlockingInterface {
    static final long BASE_QUOTA = 10L * 1024 * 1024 * 1024;
    static final int MIN_PASSWORD_LENGTH = 6;
    static final int MAX_FAILED_LOGINS_PER_DAY = 10;
    static final long RESUME_STATUS_MS = 1500;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final StandInBackend backend;
    private final Path stateFile;
    private final Path clientLog;
    final State state;
    final BackupEngine engine;
    private final Map<String, RestoreJob> restores = new LinkedHashMap<>();
    private final Map<String, List<Long>> failedLogins = new HashMap<>();
    private volatile UserLoadMode loadMode = UserLoadMode.getDefaultInstance();
    /** Held while a backup status is worked out and queued, so no older status is queued after a newer one. */
    private final Object statusLock = new Object();

    BackendService(StandInBackend backend) {
        this.backend = backend;
        this.stateFile = backend.workDir.resolve("standin").resolve("state.bin");
        this.clientLog = backend.workDir.resolve("standin").resolve("client.log");
        this.state = State.load(stateFile);
        this.engine = new BackupEngine(this, new Store(backend.workDir.resolve("standin")));
    }

    void startEngine() {
        engine.start();
        rescanAll();
    }

    void stopEngine() {
        engine.interrupt();
        synchronized (restores) {
            for (RestoreJob job : restores.values()) {
                job.cancelled = true;
            }
        }
    }

    private void save() {
        state.save(stateFile);
    }

    // ---- state read by the engine and the restores ----

    boolean hasRoot(String root) {
        synchronized (state) {
            return state.roots.contains(root);
        }
    }

    /** Whitelisting a folder includes every file under it. */
    boolean isWhiteListed(String path) {
        synchronized (state) {
            return state.whitelist.stream().anyMatch(listed -> BackupEngine.isUnder(path, listed));
        }
    }

    boolean isPaused() {
        synchronized (state) {
            return state.paused;
        }
    }

    void rescanAll() {
        synchronized (state) {
            for (String root : state.roots) {
                engine.scan(root);
            }
        }
    }

    /**
     * The file server port of the oldest client connection, through which the engine reads the
     * files it backs up; -1 while there is none or it has not answered.
     */
    long fileServerPort() {
        UiSender ui = backend.oldestUi();
        if (ui == null) {
            return -1;
        }
        try {
            return ui.getFileServerPort();
        } catch (ServiceException | RuntimeException e) {
            StandInBackend.logger.warn("The client did not give its file server port: {}", e.getMessage());
            return -1;
        }
    }

    void onBackupChanged() {
        synchronized (statusLock) {
            backend.broadcast(backupStatusEvent(), quotaEvent());
        }
    }

    void onFilesBackedUp(List<FilePath> paths) {
        backend.broadcast(BackupProgressChangedEvent.newBuilder().addAllUpdatedFilePaths(paths).build(), quotaEvent());
    }

    /** Tells the user, in a balloon, that new or changed files of a folder are now backed up. */
    void onRootBackedUp(String root) {
        backend.broadcast(UserNotificationEvent.newBuilder().setTitle("Backup finished")
                .setMessage(root + " is backed up.").setUrl("").build());
    }

    void onRestoreChanged() {
        backend.broadcast(restoreStatusEvent());
    }

    /**
     * The events that describe the whole state, to a client that connects or asks for them; the
     * restore status comes before the backup status, on which the client refreshes its tray.
     */
    void sendStatus(UiSender sender) {
        synchronized (statusLock) {
            for (Message event : new Message[] {restoreStatusEvent(), backupStatusEvent(), quotaEvent(), storageEvent()}) {
                sender.send(event);
            }
        }
        if (state.localNode() != null) {
            sender.send(nodesEvent());
        }
    }

    // ---- derived values and events ----

    /** Paused, then nothing added, then out of space, then working, else finished. */
    SoftwareStatus backupStatus() {
        synchronized (state) {
            if (state.paused) {
                return SoftwareStatus.Paused;
            }
            if (state.roots.isEmpty()) {
                return SoftwareStatus.PausedForNoBackupPathAdded;
            }
        }
        QuotaStatus quota = quotaStatus();
        if (quota.getUsedQuota() > quota.getQuota().getSize()) {
            return SoftwareStatus.PausedForNoQuotaLeft;
        }
        return engine.isWorking() ? SoftwareStatus.OK : SoftwareStatus.PausedForBackupIsFinished;
    }

    private BackupStatusEvent backupStatusEvent() {
        return BackupStatusEvent.newBuilder().setStatus(backupStatus()).setNextBackupTime(engine.nextScanTime).build();
    }

    private RestoreConnectionStatusEvent restoreStatusEvent() {
        SoftwareStatus status = SoftwareStatus.OK;
        if (isPaused()) {
            status = SoftwareStatus.Paused;
        } else {
            synchronized (restores) {
                for (RestoreJob job : restores.values()) {
                    if (job.isRunning()) {
                        status = SoftwareStatus.IsRestoring;
                    }
                }
            }
        }
        return RestoreConnectionStatusEvent.newBuilder().setStatus(status).build();
    }

    /** Size is the base quota plus half the space shared; used is the bytes of the files backed up. */
    private QuotaStatus quotaStatus() {
        Node node;
        synchronized (state) {
            node = state.localNode();
        }
        long shared = node == null ? 0 : node.getSharedResources().getSharedSpace();
        UserQuota quota = UserQuota.newBuilder().setSize(BASE_QUOTA + shared / 2).setIsPaying(false).build();
        return QuotaStatus.newBuilder().setQuota(quota).setUsedQuota(engine.usedBytes()).setIsBackupAllowed(true).build();
    }

    private QuotaUpdateEvent quotaEvent() {
        return QuotaUpdateEvent.newBuilder().setQuota(quotaStatus()).build();
    }

    private UserNodesUpdateEvent nodesEvent() {
        return UserNodesUpdateEvent.newBuilder().setAllUserNodes(userNodes(UserNodesFilter.getDefaultInstance())).build();
    }

    private StorageAllocationUpdateEvent storageEvent() {
        return StorageAllocationUpdateEvent.newBuilder().setStorageAllocationStatus(storageStatus()).build();
    }

    private StorageAllocationStatus storageStatus() {
        Node node;
        synchronized (state) {
            node = state.localNode();
        }
        SharedResources shared = node == null
                ? SharedResources.newBuilder().setSharedSpace(0).setIsSharingComputingResources(false).build()
                : node.getSharedResources();
        long usable;
        try {
            usable = Files.getFileStore(backend.workDir).getUsableSpace();
        } catch (IOException e) {
            usable = 0;
        }
        return StorageAllocationStatus.newBuilder().setSharedResources(shared).setUsedSpace(0)
                .setMaximumShareable(usable / 2).build();
    }

    private NodeList userNodes(UserNodesFilter filter) {
        NodeList.Builder list = NodeList.newBuilder();
        synchronized (state) {
            State.User user = state.currentUser();
            if (user == null) {
                return list.build();
            }
            for (Node node : state.nodes.values()) {
                if (node.getUserId().getId() != user.id) {
                    continue;
                }
                // Only this computer's node is known to be online and to back up.
                boolean local = node.getId().getId() == user.localNodeId;
                if (filter.getIgnoreClientNodes() && !(local && !state.roots.isEmpty())) {
                    continue;
                }
                if (filter.getOnlineNodesOnly() && !local) {
                    continue;
                }
                list.addNodes(local ? node.toBuilder().setLastActivityTime(System.currentTimeMillis()).build() : node);
            }
        }
        return list.build();
    }

    private static UiSender callerOf(RpcController controller, StandInBackend backend) {
        RpcClientChannel channel = ServerRpcController.getRpcChannel(controller);
        return backend.senderOf(channel);
    }

    private static FilePathInfo info(Path path) {
        return FilePathInfo.newBuilder().setFilePath(FilePathHelper.create(path)).setIsDirectory(Files.isDirectory(path)).build();
    }

    private static String restoreKey(Path destination) {
        return FilePathHelper.create(destination).getPath();
    }

    // ---- ClientBackendService ----

    /**
     * True when the caller is the oldest client connection. Otherwise, unless the caller only
     * asks (true), the oldest client is told to show its window.
     */
    @Override
    public BoolWrapper isOnlyInstanceAtHost(RpcController controller, BoolWrapper request) {
        UiSender oldest = backend.oldestUi();
        UiSender caller = callerOf(controller, backend);
        boolean only = oldest == null || oldest == caller;
        if (!only && !request.getValue()) {
            oldest.send(RestoreWindowEvent.getDefaultInstance());
        }
        return BoolWrapper.newBuilder().setValue(only).build();
    }

    @Override
    public NodeList getAllUserNodes(RpcController controller, UserNodesFilter request) {
        return userNodes(request);
    }

    /** Fails before log-in: the client would keep an empty node for the whole session. */
    @Override
    public Node getLocalNode(RpcController controller, VoidWrapper request) throws ServiceException {
        synchronized (state) {
            Node node = state.localNode();
            if (node == null) {
                throw new ServiceException("Not logged in");
            }
            return node.toBuilder().setLastActivityTime(System.currentTimeMillis()).build();
        }
    }

    /** Cancels the restore into that folder as well: the client forgets its row first. */
    @Override
    public VoidWrapper removeRootRestorePath(RpcController controller, FilePath request) {
        return cancelAllRestoresOfFile(controller, request);
    }

    @Override
    public FilePathInfoList getRootRestorePaths(RpcController controller, VoidWrapper request) {
        FilePathInfoList.Builder list = FilePathInfoList.newBuilder();
        synchronized (restores) {
            for (RestoreJob job : restores.values()) {
                list.addPaths(info(job.destination));
            }
        }
        return list.build();
    }

    /**
     * The node's backup folders for an empty path, the deleted files for the recycle bin, else the
     * real entries of a folder inside a backup folder.
     */
    @Override
    public FilePathInfoList getRestoreChildPaths(RpcController controller, NodeFilePath request) throws ServiceException {
        FilePathInfoList.Builder list = FilePathInfoList.newBuilder();
        List<String> roots;
        synchronized (state) {
            Node local = state.localNode();
            if (request.hasOwningNodeId() && request.getOwningNodeId().getId() != 0
                    && (local == null || local.getId().getId() != request.getOwningNodeId().getId())) {
                return list.build();
            }
            roots = new ArrayList<>(state.roots);
        }
        if (request.getIsInRecycleBin()) {
            for (String deleted : engine.deletedFiles()) {
                list.addPaths(FilePathInfo.newBuilder().setFilePath(FilePathHelper.create(Paths.get(deleted))).setIsDirectory(false));
            }
            return list.build();
        }
        String path = request.getFilePath().getPath();
        if (path.isEmpty()) {
            for (String root : roots) {
                list.addPaths(FilePathInfo.newBuilder().setFilePath(FilePathHelper.createAlreadyNormalized(root))
                        .setIsDirectory(Files.isDirectory(Paths.get(root))));
            }
            return list.build();
        }
        if (roots.stream().noneMatch(root -> BackupEngine.isUnder(path, root))) {
            throw new ServiceException("Not in a backup folder: " + path);
        }
        Path dir = Paths.get(path);
        if (Files.isDirectory(dir)) {
            try (Stream<Path> children = Files.list(dir)) {
                children.sorted().forEach(child -> list.addPaths(info(child)));
            } catch (IOException e) {
                throw new ServiceException("Cannot list " + path + ": " + e.getMessage());
            }
        }
        return list.build();
    }

    @Override
    public FilePathInfoList getAllBackupPaths(RpcController controller, VoidWrapper request) {
        FilePathInfoList.Builder list = FilePathInfoList.newBuilder();
        synchronized (state) {
            for (String root : state.roots) {
                list.addPaths(FilePathInfo.newBuilder().setFilePath(FilePathHelper.createAlreadyNormalized(root))
                        .setIsDirectory(Files.isDirectory(Paths.get(root))));
            }
        }
        return list.build();
    }

    @Override
    public VoidWrapper addBackupPath(RpcController controller, FilePath request) throws ServiceException {
        String root = request.getPath();
        if (!Files.exists(Paths.get(root))) {
            throw new ServiceException("No such file or folder: " + root);
        }
        synchronized (state) {
            state.roots.add(root);
            save();
        }
        engine.scan(root);
        onBackupChanged();
        return VoidWrapper.getDefaultInstance();
    }

    @Override
    public ProgressStatus getBackupProgress(RpcController controller, FilePath request) {
        if (!hasRoot(request.getPath())) {
            return ProgressStatusHelper.CALCULATION_NOT_FINISHED;
        }
        return engine.getProgress(request.getPath());
    }

    @Override
    public ProgressStatus getFileRestoreProgress(RpcController controller, FilePath request) {
        RestoreJob job;
        synchronized (restores) {
            job = restores.get(request.getPath());
        }
        return job == null ? ProgressStatusHelper.REMOVED : job.getProgress();
    }

    /** Suggests the e-mail seen most often, and tells whether it has an account. */
    @Override
    public AutoFillSuggestionResponse getAutoFillSuggestion(RpcController controller, AutoFillSuggestionRequest request) {
        EmailAndCount best = null;
        for (EmailAndCount email : request.getEmailsList()) {
            if (best == null || email.getCount() > best.getCount()) {
                best = email;
            }
        }
        if (best == null) {
            return AutoFillSuggestionResponse.getDefaultInstance();
        }
        synchronized (state) {
            return AutoFillSuggestionResponse.newBuilder().setSuggestedEmail(best.getEmail())
                    .setUserExists(state.users.containsKey(best.getEmail().trim().toLowerCase())).build();
        }
    }

    /**
     * Logs in by token, logs in, or creates an account, from the stand-in's own users. On success
     * the key store file is written before the answer and the nodes and quota are pushed.
     */
    @Override
    public NewUserResult loginOrRegisterUser(RpcController controller, NewUserRequest request) throws ServiceException {
        NewUserResult result;
        synchronized (state) {
            result = checkLogin(request);
            if (result.getCode() == NewUserResultCode.Successful || result.getCode() == NewUserResultCode.SuccessfulExist) {
                State.User user = state.currentUser();
                if (state.nodes.get(user.localNodeId) == null) {
                    user.localNodeId = state.nextId++;
                    state.nodes.put(user.localNodeId, newNode(user));
                }
                save();
                writeKeyStore(user);
            }
        }
        if (result.hasUserId()) {
            backend.broadcast(nodesEvent(), quotaEvent(), storageEvent());
        }
        return result;
    }

    private NewUserResult checkLogin(NewUserRequest request) {
        if (!request.getAuthenticationToken().isEmpty()) {
            for (State.User user : state.users.values()) {
                if (request.getAuthenticationToken().equals(user.token)) {
                    return loggedIn(user, NewUserResultCode.Successful);
                }
            }
            return failure(NewUserResultCode.GeneralError, "The log-in link is not valid any more. Please log in with your password.");
        }
        String email = request.getUsername().trim().toLowerCase();
        if (email.isEmpty()) {
            return failure(NewUserResultCode.NoEmailEntered, "Please enter your e-mail address.");
        }
        if (!EMAIL.matcher(email).matches()) {
            return failure(NewUserResultCode.InvalidEmail, "Please enter a valid e-mail address.");
        }
        List<Long> failures = failedLogins.computeIfAbsent(email, key -> new ArrayList<>());
        failures.removeIf(time -> time < System.currentTimeMillis() - 24 * 3600 * 1000L);
        if (failures.size() >= MAX_FAILED_LOGINS_PER_DAY) {
            return failure(NewUserResultCode.DailyLimitReached, "Too many failed attempts today. Please try again tomorrow.");
        }
        State.User user = state.users.get(email);
        if (user != null) {
            if (hash(user.salt, request.getPassword()).equals(user.passwordHash)) {
                return loggedIn(user, request.getPurposeIsRegistration() ? NewUserResultCode.SuccessfulExist : NewUserResultCode.Successful);
            }
            failures.add(System.currentTimeMillis());
            return request.getPurposeIsRegistration()
                    ? failure(NewUserResultCode.UserAlreadyExists, "An account with this e-mail already exists. Please log in.")
                    : failure(NewUserResultCode.InvalidPassword, "Wrong e-mail or password.");
        }
        if (!request.getPurposeIsRegistration()) {
            failures.add(System.currentTimeMillis());
            return failure(NewUserResultCode.InvalidPassword, "Wrong e-mail or password.");
        }
        if (request.getPassword().length() < MIN_PASSWORD_LENGTH) {
            return failure(NewUserResultCode.PasswordTooShort, "The password must have at least " + MIN_PASSWORD_LENGTH + " characters.");
        }
        if (!request.getPassword().equals(request.getPasswordConfirmation())) {
            return failure(NewUserResultCode.PasswordConfirmationDidNotMatch, "The passwords do not match.");
        }
        if (!request.getTermsWasAccepted()) {
            return failure(NewUserResultCode.TermsNotAccepted, "Please accept the terms to create an account.");
        }
        user = new State.User();
        user.email = email;
        user.salt = randomToken();
        user.passwordHash = hash(user.salt, request.getPassword());
        user.id = state.nextId++;
        user.token = randomToken();
        state.users.put(email, user);
        return loggedIn(user, NewUserResultCode.Successful);
    }

    private NewUserResult loggedIn(State.User user, NewUserResultCode code) {
        state.currentEmail = user.email;
        return NewUserResult.newBuilder().setCode(code).setUserId(UserID.newBuilder().setId(user.id)).build();
    }

    private static NewUserResult failure(NewUserResultCode code, String message) {
        return NewUserResult.newBuilder().setCode(code).setDefaultErrorMessage(message).build();
    }

    private static Node newNode(State.User user) {
        String name;
        try {
            name = InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            name = "This computer";
        }
        return Node.newBuilder().setId(NodeID.newBuilder().setId(user.localNodeId)).setUserId(UserID.newBuilder().setId(user.id))
                .setName(name).setUserEmail(user.email).setAvailabilityBaserate(0.5)
                .setSharedResources(SharedResources.newBuilder().setSharedSpace(0).setIsSharingComputingResources(false))
                .build();
    }

    /** The key store that marks set-up done: a PKCS12 file holding a key of this node. */
    private static void writeKeyStore(State.User user) throws ServiceException {
        Path file = FileUtil.getKeyStoreFile();
        try {
            Files.createDirectories(file.getParent());
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            char[] password = user.token.toCharArray();
            keyStore.setEntry("node-" + user.localNodeId, new KeyStore.SecretKeyEntry(KeyGenerator.getInstance("AES").generateKey()),
                    new KeyStore.PasswordProtection(password));
            try (OutputStream out = Files.newOutputStream(file)) {
                keyStore.store(out, password);
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new ServiceException("Cannot write the key store: " + e.getMessage());
        }
    }

    private static String randomToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(digest.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Unlinks a node of the user; unlinking this computer also drops its backup folders. */
    @Override
    public BoolWrapper deleteNode(RpcController controller, NodeID request) {
        synchronized (state) {
            State.User user = state.currentUser();
            Node node = state.nodes.get(request.getId());
            if (user == null || node == null || node.getUserId().getId() != user.id) {
                return BoolWrapper.newBuilder().setValue(false).build();
            }
            forgetNode(user, request.getId());
        }
        synchronized (statusLock) {
            backend.broadcast(nodesEvent(), quotaEvent(), backupStatusEvent());
        }
        return BoolWrapper.newBuilder().setValue(true).build();
    }

    private void forgetNode(State.User user, long nodeId) {
        state.nodes.remove(nodeId);
        if (user.localNodeId == nodeId) {
            user.localNodeId = 0;
            for (String root : state.roots) {
                engine.forget(root);
            }
            state.roots.clear();
        }
        save();
    }

    @Override
    public VoidWrapper reportUninstall(RpcController controller, UninstallInfo request) {
        StandInBackend.logger.info("Client reports uninstall: {}", request);
        synchronized (state) {
            State.User user = state.currentUser();
            if (request.getDeleteSettings() && user != null) {
                forgetNode(user, user.localNodeId);
            }
        }
        return VoidWrapper.getDefaultInstance();
    }

    @Override
    public VoidWrapper emptyRecycleBinOfLocalNode(RpcController controller, VoidWrapper request) {
        engine.store.remove(Set.copyOf(engine.deletedFiles())::contains);
        backend.broadcast(quotaEvent());
        return VoidWrapper.getDefaultInstance();
    }

    @Override
    public QuotaStatus getQuotaStatus(RpcController controller, VoidWrapper request) {
        return quotaStatus();
    }

    @Override
    public VoidWrapper removeBackupPath(RpcController controller, FilePath request) {
        synchronized (state) {
            state.roots.remove(request.getPath());
            save();
        }
        engine.forget(request.getPath());
        onBackupChanged();
        return VoidWrapper.getDefaultInstance();
    }

    @Override
    public VoidWrapper pause(RpcController controller, VoidWrapper request) {
        synchronized (statusLock) {
            synchronized (state) {
                state.paused = true;
                save();
            }
            backend.broadcast(restoreStatusEvent(), backupStatusEvent());
        }
        return VoidWrapper.getDefaultInstance();
    }

    /**
     * Resumes and rescans every backup folder. The restore and backup statuses go again
     * RESUME_STATUS_MS later, after the "Resuming" that the client posts itself once this returns.
     */
    @Override
    public VoidWrapper run(RpcController controller, VoidWrapper request) {
        synchronized (statusLock) {
            backend.broadcast(BackupStatusEvent.newBuilder().setStatus(SoftwareStatus.Resuming).build());
            synchronized (state) {
                state.paused = false;
                save();
            }
            rescanAll();
            backend.broadcast(restoreStatusEvent(), backupStatusEvent());
        }
        CompletableFuture.delayedExecutor(RESUME_STATUS_MS, TimeUnit.MILLISECONDS).execute(() -> {
            synchronized (statusLock) {
                backend.broadcast(restoreStatusEvent(), backupStatusEvent());
            }
        });
        return VoidWrapper.getDefaultInstance();
    }

    @Override
    public VoidWrapper requestUIStatus(RpcController controller, VoidWrapper request) {
        UiSender caller = callerOf(controller, backend);
        if (caller != null) {
            sendStatus(caller);
        }
        return VoidWrapper.getDefaultInstance();
    }

    @Override
    public StorageAllocationStatus getStorageAllocationStatus(RpcController controller, VoidWrapper request) {
        return storageStatus();
    }

    @Override
    public VoidWrapper updateSharedResources(RpcController controller, SharedResources request) throws ServiceException {
        synchronized (state) {
            Node node = state.localNode();
            if (node == null) {
                throw new ServiceException("Not logged in");
            }
            state.nodes.put(node.getId().getId(), node.toBuilder().setSharedResources(request).build());
            save();
        }
        backend.broadcast(quotaEvent(), storageEvent(), nodesEvent());
        return VoidWrapper.getDefaultInstance();
    }

    /**
     * Starts copying the stored source into the destination folder, which the client has created.
     * The restore status goes again RESUME_STATUS_MS later, after the "Resuming" that the client
     * posts itself once this returns.
     */
    @Override
    public VoidWrapper createRestore(RpcController controller, RestoreRequest request) throws ServiceException {
        Path source = Paths.get(request.getSource().getFilePath().getPath());
        if (engine.stored.keySet().stream().noneMatch(path -> BackupEngine.isUnder(path, source.toString()))) {
            throw new ServiceException("No longer available: " + source);
        }
        Path destination;
        try {
            destination = Files.createDirectories(Paths.get(request.getToPath().getPath())).toRealPath();
        } catch (IOException e) {
            throw new ServiceException("Cannot restore to " + request.getToPath().getPath() + ": " + e.getMessage());
        }
        String key = restoreKey(destination);
        synchronized (restores) {
            RestoreJob job = restores.get(key);
            if (job == null || !job.add(source, request.getAllowOverwrite())) {
                job = new RestoreJob(this, destination);
                job.add(source, request.getAllowOverwrite());
                restores.put(key, job);
                job.start();
            }
        }
        onRestoreChanged();
        CompletableFuture.delayedExecutor(RESUME_STATUS_MS, TimeUnit.MILLISECONDS).execute(this::onRestoreChanged);
        return VoidWrapper.getDefaultInstance();
    }

    @Override
    public VoidWrapper cancelAllRestoresOfFile(RpcController controller, FilePath request) {
        synchronized (restores) {
            RestoreJob job = restores.remove(request.getPath());
            if (job != null) {
                job.cancelled = true;
            }
        }
        onRestoreChanged();
        return VoidWrapper.getDefaultInstance();
    }

    /** Backs up an excluded file or folder after all: the folders holding it are scanned again. */
    @Override
    public VoidWrapper whiteListPath(RpcController controller, FilePath request) {
        synchronized (state) {
            state.whitelist.add(request.getPath());
            save();
            for (String root : state.roots) {
                if (BackupEngine.isUnder(request.getPath(), root)) {
                    engine.scan(root);
                }
            }
        }
        return VoidWrapper.getDefaultInstance();
    }

    /** Appends the client's log lines to standin/client.log; never fails the client. */
    @Override
    public VoidWrapper log(RpcController controller, LogMessageList request) {
        synchronized (clientLog) {
            try {
                Files.createDirectories(clientLog.getParent());
                try (Writer out = Files.newBufferedWriter(clientLog, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                    for (LogMessage message : request.getLogMessagesList()) {
                        out.write(Instant.ofEpochMilli(message.getDate()) + " " + message.getLevel() + " [" + message.getThread() + "] "
                                + message.getLogger() + " - " + message.getMessage() + System.lineSeparator());
                        if (!message.getException().isEmpty()) {
                            out.write(message.getException() + System.lineSeparator());
                        }
                    }
                }
            } catch (IOException e) {
                StandInBackend.logger.warn("Could not write {}", clientLog, e);
            }
        }
        return VoidWrapper.getDefaultInstance();
    }

    @Override
    public StringWrapper getUserAuthenticationToken(RpcController controller, VoidWrapper request) {
        synchronized (state) {
            State.User user = state.currentUser();
            return StringWrapper.newBuilder().setValue(user == null ? "" : user.token).build();
        }
    }

    @Override
    public BoolWrapper isReferer(RpcController controller, VoidWrapper request) {
        return BoolWrapper.newBuilder().setValue(false).build();
    }

    @Override
    public BoolWrapper isBackupNode(RpcController controller, VoidWrapper request) {
        synchronized (state) {
            return BoolWrapper.newBuilder().setValue(state.localNode() != null && !state.roots.isEmpty()).build();
        }
    }

    @Override
    public VoidWrapper validateVersionNumber(RpcController controller, StringWrapper request) {
        synchronized (state) {
            state.clientVersion = request.getValue();
            save();
        }
        StandInBackend.logger.info("Client version {}", request.getValue());
        return VoidWrapper.getDefaultInstance();
    }

    /** Advice that follows from the state, ranked for the part of the window the user is in. */
    @Override
    public HelpList getPotentialIssues(RpcController controller, HelpState request) {
        HelpState.State where = request.getState();
        HelpList.Builder list = HelpList.newBuilder();
        boolean noRoots;
        boolean paused;
        synchronized (state) {
            noRoots = state.roots.isEmpty();
            paused = state.paused;
        }
        if (where == HelpState.State.Uninstalling) {
            list.addHelp(HelpHelper.create("Having problems?", "Most problems can be solved without uninstalling. Let us help you.",
                    "Get help", Help.Action.OpenBackupArticle, 1.0));
        }
        if (noRoots) {
            list.addHelp(HelpHelper.create("Nothing is backed up yet", "Add the folders you want to keep safe on the Backup tab.",
                    "Learn how to backup files", Help.Action.OpenBackupArticle, HelpHelper.getLikelihood(where, HelpState.State.BackupTab)));
        }
        if (paused) {
            list.addHelp(HelpHelper.create("Backup is paused", "Nothing is backed up or downloaded until you resume.",
                    "Why is it paused?", Help.Action.OpenArticlePaused, HelpHelper.getLeanLikelihood(where, HelpState.State.BackupTab, HelpState.State.RestoreTab)));
        }
        QuotaStatus quota = quotaStatus();
        if (quota.getUsedQuota() > quota.getQuota().getSize() * 0.9) {
            list.addHelp(HelpHelper.create("You are running out of backup space", "Share more space or remove folders you do not need.",
                    "Get more space", Help.Action.OpenGetMoreSpaceArticle, HelpHelper.getLikelihood(where, HelpState.State.BackupTab)));
        }
        boolean noRestores;
        synchronized (restores) {
            noRestores = restores.isEmpty();
        }
        if (where == HelpState.State.RestoreTab && noRestores) {
            list.addHelp(HelpHelper.create("Nothing downloaded yet", "Choose files of your backup on the Download tab to get them back.",
                    "Learn how to restore files", Help.Action.OpenRestoreArticle, 1.0));
        }
        return list.build();
    }

    @Override
    public VoidWrapper setUserLoadMode(RpcController controller, UserLoadMode request) {
        loadMode = request;
        return VoidWrapper.getDefaultInstance();
    }

    /** Deletes the stand-in's temporary files (standin/tmp). */
    @Override
    public VoidWrapper clearTempDirectory(RpcController controller, VoidWrapper request) {
        Path tmp = engine.store.tmp;
        if (Files.isDirectory(tmp)) {
            try (Stream<Path> files = Files.walk(tmp)) {
                files.sorted((a, b) -> b.getNameCount() - a.getNameCount()).filter(path -> !path.equals(tmp))
                        .forEach(path -> path.toFile().delete());
            } catch (IOException e) {
                StandInBackend.logger.warn("Could not clear {}", tmp, e);
            }
        }
        return VoidWrapper.getDefaultInstance();
    }
}
