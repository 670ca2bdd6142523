/*
 * Starts the desktop client and runs its main window and tray icon. main sets up logging and the
 * security manager, reads the command-line flags and sets the process priority. It then gets the
 * injector and backend client and opens either the getting-started wizard or the splash path,
 * starts the main window and runs the display loop until the program shuts down. The one
 * MainWindow instance is injected and created lazily, and its EventBus handlers turn
 * notifications, backup status, restore-window and shutdown events into UI work. Most state is
 * static and shared between the startup code and the instance: injector and backendClient must be
 * set in main before getMainWindow, getGettingStartedWizard or isOnlyInstance run.
 */
package com.lanvavo.ui;

import com.lanvavo.files.FileUtil;
import com.lanvavo.filesystem.PlatformPaths;
import com.lanvavo.inject.AppInjectorHolder;
import com.lanvavo.logging.PathLogFormatter;
import com.lanvavo.priority.PriorityManager;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.helpers.SoftwareStatusHelper;
import com.lanvavo.protocol.helpers.UserNotificationEventHelper;
import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.backup.MainTabFolder;
import com.lanvavo.ui.dialog.SplashDialog;
import com.lanvavo.ui.backup2.BackupFoldersPanel;
import com.lanvavo.ui.help.HelpWindow;
import com.lanvavo.ui.login.DraggableWindow;
import com.lanvavo.ui.status.StatusDisplay;
import com.lanvavo.ui.status.backup.BackupStatusView;
import com.lanvavo.ui.status.restore.RestoreStatusView;
import com.lanvavo.ui.support.PlatformFactory;
import com.lanvavo.util.AppSecurityManager;
import com.lanvavo.util.StringUtils;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import java.net.URL;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import launcher.DesktopLauncher;

import org.bridj.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainWindow {
    
    final Shell mainShell;
    private final Provider<MainTabFolder> tabFolderProvider;
    final EventBus eventBus;
    final Provider<BackupFoldersPanel> backupViewProvider;
    static Logger logger;
    private static Injector injector;
    /**
     * Set in main or cleared by openGettingStartedWizard, and read only by openSplashDialog.
     */
    private static boolean showSplashOnStart = false;
    static boolean startMinimized = false;
    static boolean splashShown = false;
    static BackendClient backendClient;
    private MenuItem pauseMenuItem;
    /**
     * True when no key store exists on disk. This sends startup through the getting-started
     * wizard.
     */
    static boolean needsSetup;
    private static boolean forceGettingStartedWizard = false;
    private static DraggableWindow gettingStartedWizard = null;
    static BackupStatusView backupStatusView;
    private static RestoreStatusView restoreStatusView;
    private static boolean libraryInitialized = false;

    /**
     * Created on first getMainWindow call. The check and assignment there are not synchronized.
     */
    private volatile static MainWindow instance = null;
    private volatile static TrayItem trayItem;
    /**
     * Guards the one-time shell setup in getMainShell. Until it is true, RestoreWindowEvent is
     * dropped rather than queued.
     */
    private volatile boolean shellInitialized = false;

    /**
     * A System.nanoTime reading; 0 means no activity has been recorded, which
     * userIsActivelyUsingTheClient treats as idle.
     */
    private static long lastActivityTime = 0;
    static boolean mainShellVisible = false;
    /**
     * Written only by updatePauseMenuItem, so toggleBackupPause follows the last status shown in
     * the tray menu.
     */
    private volatile boolean backupPaused = false;
    static SplashDialog splashDialog = null;

    @Inject
    public MainWindow(@Named("MainShell") Shell mainShell, Provider<MainTabFolder> tabFolderProvider, EventBus eventBus, Provider<BackupFoldersPanel> backupViewProvider) {
        this.mainShell = mainShell;
        this.tabFolderProvider = tabFolderProvider;
        this.eventBus = eventBus;
        this.backupViewProvider = backupViewProvider;
    }

    /**
     * Only balloon-type notifications are shown here. The event's requireAuth flag is passed on.
     */
    @Subscribe
    public void handleEvent(CommonProtos.UserNotificationEvent notificationEvent) {
        if (UserNotificationEventHelper.isBalloonEvent(notificationEvent)) {
            showBalloonToolTip(notificationEvent.getMessage(), notificationEvent.getTitle(), notificationEvent.getUrl(), notificationEvent.getRequireAuth());
        }
    }

    final void showBalloonToolTip(String message, String title, String url, boolean requireAuth) {
        UiUtils.runSync(new BalloonTooltipTask(this, title, message, url, requireAuth));
    }

    /**
     * The event is a TopBar text notification and goes out through postEvent, so this returns
     * without waiting for subscribers.
     */
    public void showNotification(String message, String title, String url, boolean requireAuth) {
        CommonProtos.UserNotificationEvent userNotificationEvent = UserNotificationEventHelper.create(message, title, url, CommonProtos.DisplayMethod.TopBar, requireAuth, CommonProtos.NotificationType.NotificationText);
        postEvent(userNotificationEvent);
    }

    @Subscribe
    public void handleEvent(ClientAPIProtos.RestoreWindowEvent event) {
        // Events that arrive before getMainShell has built the shell are dropped, not replayed
        // later.
        if (shellInitialized) {
            UiUtils.runAsync(new RestoreWindowTask(this));
        }
    }

    public static void main(String[] args) {
        // Logging is configured and the logger assigned before anything else, because the catch
        // blocks below and the static helpers all use logger.
        PathLogFormatter.configure("StashboxDesktop-logback.xml");
        logger = LoggerFactory.getLogger(MainWindow.class);
        System.setSecurityManager(new AppSecurityManager());
        StringUtils.initUtils();
        try {
            Display.setAppName("Stashbox");
            Display display = UiUtils.getDisplay();

            applyPlatformCustomizations(display);

            boolean testInit = false;
            String backupPathToAdd = null;
            try {
                if (args.length > 0) {
                    for (int i = 0; i < args.length; i++) {
                        // Each argument is trimmed and matched exactly. Unknown words are ignored,
                        // and a flag given twice just sets the same value again.
                        String arg = args[i].trim();
                        switch (arg) {
                            case "ReportUninstall":
                                reportUninstallAndExit();
                                break;
                            case "StartMinimized":
                                startMinimized = true;
                                break;
                            case "Debug":
                                Device.DEBUG = true;
                                LeakMonitorWindow leakMonitorWindow = new LeakMonitorWindow();
                                Shell leakShell = new Shell(display);
                                leakShell.setText("S-Leak");
                                Point size = leakShell.getSize();
                                // The leak monitor shell gets half of a new shell's default width
                                // and height, integer-divided.
                                leakShell.setSize(size.x / 2, size.y / 2);
                                leakMonitorWindow.attachTo(leakShell);
                                leakShell.open();
                                break;
                            case "ForceWorkingDirectoryUse":
                                PlatformPaths.useWorkingDir = true;
                                break;
                            case "TestInit":
                                testInit = true;
                                break;
                            case "AddBackupPath":
                                // The value after AddBackupPath is taken as the path, e.g.
                                // {"AddBackupPath", "/data"} gives "/data". If the keyword is
                                // last, the path stays null. The loop does not skip the value, so
                                // it is also matched against the cases.
                                int nextArgIndex = i + 1;
                                if (nextArgIndex < args.length) {
                                    backupPathToAdd = args[nextArgIndex];
                                }
                                break;
                            case "ForceGettingStartedWizard":
                                forceGettingStartedWizard = true;
                                break;
                            default:
                                // ignore
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                // A parsing failure is only logged, and startup continues with the flags set so
                // far.
                logger.error("Failed to parse args!", e);
            }

            // This runs after parsing because StartMinimized chooses the priority. The wizard
            // branch below sets startMinimized later, and that does not re-run this call.
            applyProcessPriority();

            // The flag keeps the SLF4J bridge handler, which routes java.util.logging records to
            // SLF4J, from being installed twice in this process.
            if (!libraryInitialized) {
                org.slf4j.bridge.SLF4JBridgeHandler.install();
                libraryInitialized = true;
            }
            StringUtils.postInit();

            // The injector and backend client must be assigned before the loading task and the
            // window lookups below, which read these static fields.
            injector = AppInjectorHolder.getInjector();
            backendClient = injector.getInstance(BackendClient.class);

            startLoadingTask();

            needsSetup = !FileUtil.keyStoreExists();
            // With no key store, or when forced, the app starts minimized behind the wizard and no
            // splash is shown. Otherwise the splash is allowed only when not starting minimized.
            if (needsSetup || forceGettingStartedWizard) {
                startMinimized = true;
                openGettingStartedWizard();
            } else {
                showSplashOnStart = !startMinimized;
            }

            initializeMainWindow(backupPathToAdd);
            if (testInit) {
                startTestInitThread();
            }
            // This blocks until DisplayLoopCondition stops the loop. The test-init thread is
            // started just before, so it runs alongside the loop.
            UiUtils.runDisplayLoop(display, new DisplayLoopCondition());
        } catch (Throwable error) {
            // A "Widget is disposed" error is logged only as info. Either way the error is
            // rethrown, and the finally block still calls shutdown.
            if (StringUtils.containsText(error.toString(), "Widget is disposed")) {
                logger.info("Found a disposed widget in the main loop. Shutting down", CommonProtos.LogType.UI, CommonProtos.LogSubType.Open);
            } else {
                logger.error("An error occurred opening the main window", CommonProtos.LogType.UI, CommonProtos.LogSubType.Open, CommonProtos.Severity.Severity4, error);
                error.printStackTrace();
            }
            throw error;
        } finally {
            UiUtils.shutdown("Reached finally in main()", null);
        }
    }

    private static void applyProcessPriority() {
        // The process gets lower priority while it starts hidden in the tray, and its normal
        // priority when the window will be shown.
        if (startMinimized) {
            PriorityManager.lowerPriority(true, true);
        } else {
            PriorityManager.restorePriority();
        }
    }

    private static void applyPlatformCustomizations(Display display) {
        PlatformOpenHandler platformOpenHandler = new PlatformOpenHandler();
        PlatformCloseHandler platformCloseHandler = new PlatformCloseHandler();
        PlatformFactory.getPlatform().applyDisplayPlatformCustomization(display, platformOpenHandler, platformCloseHandler);
    }

    private static void startTestInitThread() {
        new Thread(new TestInitTask()).start();
    }

    private static void openGettingStartedWizard() {
        // Marking the splash as already shown makes openSplashDialog return false for the rest of
        // the run.
        showSplashOnStart = false;
        splashShown = true;
        DraggableWindow wizard = getGettingStartedWizard();
        wizard.getShell().addShellListener(new ShellCloseListener());
        wizard.open();
    }

    static DraggableWindow getGettingStartedWizard() {
        // Lazy and cached, so every caller gets the same wizard. This needs injector to be set
        // already.
        if (gettingStartedWizard == null) {
            gettingStartedWizard = injector.getInstance(DraggableWindow.class);
        }
        return gettingStartedWizard;
    }

    static void updateTrayItem() {
        TrayItem trayItem = getTrayItem();
        if (restoreStatusView == null){
            restoreStatusView = RestoreStatusView.getInstance();
        }
        if (backupStatusView == null){
            backupStatusView = BackupStatusView.getInstance();
        }

        // The restore view wins while a restore is running; otherwise the backup view drives the
        // tray icon and tooltip.
        StatusDisplay statusDisplay = restoreStatusView.isRunning() ? restoreStatusView : backupStatusView;
        Image image = statusDisplay.getSecondaryImage();
        // The image and tooltip are set only when they differ from the current values. A null
        // current or new tooltip leaves the text as it is; getTrayItem sets an initial text so the
        // current one is normally present.
        if (!image.equals(trayItem.getImage())) {
            trayItem.setImage(image);
        }
        String currentText = trayItem.getToolTipText();
        String newText = statusDisplay.getDetailText();
        if (newText != null && currentText != null && !currentText.equals(newText)) {
            trayItem.setToolTipText(statusDisplay.getDetailText());
        }
    }

    private static void reportUninstallAndExit() {
        Shell shell = null;
        try {
            // A 1x1 fully transparent shell only serves as the parent for the question dialogs.
            shell = new Shell(UiUtils.getDisplay());
            shell.setSize(1, 1);
            UiUtils.restoreShell(shell);
            shell.setAlpha(0);  
            String title = "Are you sure?";
            String message = "Are you sure you want to uninstall Stashbox? Your computer will no longer be backed up and protected from any failure!";
            if (UiUtils.showQuestion(shell, title, message)) {
                Injector injector = AppInjectorHolder.getInjector();
                BackendClient backendClient = injector.getInstance(BackendClient.class);
                // The backend is connected with auto-repair off before it is used for the help
                // window and the uninstall report.
                backendClient.setAutoRepair(false);
                backendClient.connectIfNeeded(false);
                try {
                    PlatformPaths paths = PlatformPaths.getInstance();
                    // The help window is shown only when the paths use the OS account store. If it
                    // returns true, the uninstall is cancelled through the paths object.
                    if (paths.usesOsAccountStore()) {
                        ClientAPIProtos.HelpState helpState = ClientAPIProtos.HelpState.newBuilder().setState(ClientAPIProtos.HelpState.State.Uninstalling).build();
                        HelpWindow helpWindow = new HelpWindow(backendClient, helpState);
                        if (helpWindow.show(true)) {
                            paths.cancelUninstall();
                        }
                    }
                } catch (Exception e) {
                    logger.error("Failed to show SolutionDialog during uninstall", CommonProtos.LogType.UI, e);
                }
                boolean keyStoreExists = FileUtil.keyStoreExists();
                boolean uninstallPageOpened = false;
                String removeTitle = "Remove Stashbox settings and backup?";
                String removeMessage = "Do you wish to remove all your Stashbox settings and backed up files? This cannot be undone!";
                boolean userWantsFilesToBeDeleted = UiUtils.showQuestion(shell, removeTitle, removeMessage);
                // Files are marked for deletion only if a key store exists and the user agreed.
                // reportUninstall gets both this result and the user's raw answer.
                boolean deleteFiles = keyStoreExists && userWantsFilesToBeDeleted;
                if (keyStoreExists) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    // The report page task runs on its own executor with a 5 * 1000 = 5000 ms
                    // limit, and only when a key store exists. Without one, uninstallPageOpened
                    // stays false.
                    uninstallPageOpened = StringUtils.runWithTimeout(new ReportUninstallTask(backendClient), executor, 5 * 1000);
                }
                backendClient.reportUninstall(deleteFiles, userWantsFilesToBeDeleted);
                if (userWantsFilesToBeDeleted) {
                    try {
                        // Certificate files are deleted whenever the user agreed, even if no key
                        // store was found.
                        FileUtil.deleteCertificateFiles();
                    } catch (Exception deleteError) {
                        logger.error("Failed to delete the node cert.", CommonProtos.LogType.UI, CommonProtos.LogSubType.Delete, deleteError);
                    }
                }
                // If the task did not report the page as opened, the uninstall page is opened
                // directly, and a failure is only logged.
                if (!uninstallPageOpened) {
                    try {
                        Platform.open(new URL("https://stashbox.example/uninstall"));
                    } catch (Exception openError) {
                        logger.warn("Unable to open uninstall page", CommonProtos.LogType.UI, CommonProtos.LogSubType.NoLogSubType, openError);
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, including an Error, is logged, and the finally block still closes the
            // helper shell and shuts the program down.
            logger.error("Failed to report uninstall", CommonProtos.LogType.UI, CommonProtos.LogSubType.NoLogSubType, CommonProtos.Severity.Severity4, e);
        } finally {
            if (shell != null) {
                shell.close();
            }
            UiUtils.shutdown("Reached finally in reportUninstallAndExit", null);
        }
    }

    private static void initializeMainWindow(String backupPathToAdd) {
        try {
            MainWindow window = getMainWindow();
            window.startMainWindow(backupPathToAdd);
            // The splash is closed only after startMainWindow returns, which includes the display
            // tasks it runs. Checked exceptions are wrapped so main's catch sees them.
            closeSplashDialog();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static MainWindow getMainWindow() {
        if (instance == null) {
            instance = injector.getInstance(MainWindow.class);
        }
        return instance;
    }

    static void startLoadingTask() {
        OneTimeThreadPoolExecutor.getInstance().execute(new LoadingTask());
    }

    /**
     * Synchronized so the tray icon is created once; SWT requires the first call to be made on the
     * display's thread.
     */
    public static synchronized TrayItem getTrayItem() {
        if (trayItem == null) {
            Tray systemTray = UiUtils.getDisplay().getSystemTray();
            trayItem = new TrayItem(systemTray, SWT.NONE);
            trayItem.setToolTipText("Stashbox is starting...");
        }
        return trayItem;
    }

    final boolean ensureSingleInstance() {
        // A non-blocking check comes first. If it fails, the code waits a random 0 to 1999 ms and
        // then makes a blocking check. Only a second failure shuts down and returns false.
        if (!isOnlyInstance(true)) {
            StringUtils.sleepMs(new Random().nextInt(2000));
            if (!isOnlyInstance(false)) {
                UiUtils.shutdown("Another instance is already connected. Disconnecting.", null);
                return false;
            }
        }
        return true;
    }

    static boolean isOnlyInstance(boolean nonBlocking) {
        return backendClient.isOnlyInstanceAtHost(nonBlocking).getValue();
    }

    void startMainWindow(String backupPathToAdd) {
        // The start task runs on the pool while the calling thread goes straight on to run the
        // display tasks.
        OneTimeThreadPoolExecutor.getInstance().execute(new StartMainWindowTask(this, backupPathToAdd));
        runDisplayTasks();
    }

    final void scheduleStartupTask() {
        OneTimeThreadPoolExecutor.getInstance().enqueue(new PostStartupTask(this));
    }

    private void runDisplayTasks() {
        UiUtils.runDisplayTask(new DisplayTaskRunnable(this), new DisplayFinishTask(this));
    }

    public Shell getMainShell() {
        try {
            // The flag is set before pack and the sizing below, so if a later step throws, the
            // next calls return the shell without retrying the setup.
            if (!shellInitialized) {
                mainShell.setLayout(new FillLayout());

                tabFolderProvider.get().initialize();

                shellInitialized = true;
                mainShell.pack();
                // The minimum is 110% of the packed width and 125% of the packed height,
                // truncated. For example, 800x600 gives 880x750. The shell is sized to it first:
                // on GTK, a minimum that grows the shell leaves the rows of a table that is hidden
                // then (the tabs' tables behind their messages) undrawn until the next resize.
                mainShell.setSize((int) (mainShell.getSize().x * 1.1), (int) (mainShell.getSize().y * 1.25));
                mainShell.setMinimumSize(mainShell.getSize());
                UiUtils.setIconImages(mainShell);
                UiUtils.centerShell(UiUtils.getDisplay(), mainShell);
                mainShell.setText("Stashbox");
                PlatformFactory.getPlatform().applyShellPlatformCustomization(mainShell);
            }
            return mainShell;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    final void buildTrayMenu() {
        // updateTrayItem goes through getTrayItem, which creates the static trayItem; the
        // listeners at the end of this method use that field directly.
        updateTrayItem();
        registerShellListeners();

        Menu trayMenu = new Menu(mainShell, SWT.POP_UP);

        MenuItem openItem = new MenuItem(trayMenu, SWT.PUSH);
        openItem.setText("Open Stashbox");
        openItem.setImage(Images.getLanvavoOverlay());
        trayMenu.setDefaultItem(openItem);
        openItem.addSelectionListener(new OpenWindowListener(this));

        // pauseMenuItem is assigned only here, so updatePauseMenuItem does nothing until the tray
        // menu has been built.
        pauseMenuItem = new MenuItem(trayMenu, SWT.PUSH);
        pauseMenuItem.setText("Pause backup");
        pauseMenuItem.setEnabled(true);
        pauseMenuItem.setImage(Images.getPausedOverlay());
        pauseMenuItem.addSelectionListener(new PauseToggleListener(this));

        MenuItem closeItem = new MenuItem(trayMenu, SWT.PUSH);
        closeItem.setText("Close");
        closeItem.setImage(Images.getExcludedOverlay());
        closeItem.addSelectionListener(new CloseMenuListener(this));

        trayItem.addMenuDetectListener(new TrayMenuDetectListener(this, trayMenu));
        trayItem.addSelectionListener(new TrayClickListener(this, trayMenu));
    }

    @Subscribe
    public synchronized void handleEvent(ClientAPIProtos.ShutdownEvent event) {
        logger.info("Received ShutdownEvent", CommonProtos.LogType.UI, CommonProtos.LogSubType.Receive, PathLogFormatter.format(event.toString()));

        if (event.getIsRestart()) {
            showNotification("Stashbox will now restart.", "Restarting.", "", false);
            StringUtils.sleepMs(2000);

            // The restart command becomes "StashboxDesktop StartMinimized" when the window is
            // hidden, and "StashboxDesktop " with no flag when it is visible.
            String startArguments = "";
            if (!MainWindow.getMainShellIsVisible()) {
                startArguments = "StartMinimized";
            }
            try {
                DesktopLauncher.getInstance().launch("StashboxDesktop " + startArguments);
            } catch (Exception e) {
                logger.error("Failed to start a new instance of StashboxDesktop", CommonProtos.LogType.UI, CommonProtos.LogSubType.Shutdown);
            }
        } else {
            showNotification("Stashbox will now shut down.", "Shutting down.", "", false);
            StringUtils.sleepMs(1000);
        }
        UiUtils.shutdown("ShutDownEvent received", null);
    }

    public static boolean getMainShellIsVisible() {
        return mainShellVisible;
    }

    final void updateLastActivityTime() {
        lastActivityTime = System.nanoTime();
    }

    public static boolean userIsActivelyUsingTheClient() {
        // A visible window always counts as active use. Otherwise the user counts as active for
        // 30000 ms after the last recorded activity, e.g. an elapsed 12000 gives true and 45000
        // gives false.
        if (MainWindow.getMainShellIsVisible()) {
            return true;
        } else if (lastActivityTime == 0) {
            return false;
        }
        long idleTimeMs = StringUtils.elapsedSince(lastActivityTime);
        return idleTimeMs < 30000L;
    }

    public static boolean isInFastRefreshMode() {
        // Fast refresh needs active use and a backup added less than 60000 ms ago. Both conditions
        // must hold.
        if (!userIsActivelyUsingTheClient()) {
            return false;
        } else if (backendClient.millisSinceBackupAdded() < 60000L) {
            return true;
        } else {
            return false;
        }
    }

    @Subscribe
    public void handleEvent(ClientAPIProtos.BackupStatusEvent event) {
        UiUtils.runAsync(new BackupStatusTask(this, event));
    }

    final void toggleBackupPause() {
        // The direction comes from backupPaused, so a click applies the opposite of the state the
        // menu last showed.
        if (backupPaused) {
            resumeBackup();
        } else {
            pauseBackup();
        }
    }

    private void pauseBackup() {
        // The backend is told first. The status events are queued on the pool, while the tray icon
        // and menu item are updated at once on this thread.
        backendClient.pauseBackups();
        postStatusEvents(ClientAPIProtos.SoftwareStatus.Paused);
        updateTrayItem();
        updatePauseMenuItem(ClientAPIProtos.SoftwareStatus.Paused);
    }

    private void resumeBackup() {
        backendClient.runBackups();
        postStatusEvents(ClientAPIProtos.SoftwareStatus.Resuming);
        updateTrayItem();
        updatePauseMenuItem(ClientAPIProtos.SoftwareStatus.Resuming);
    }

    private void postStatusEvents(ClientAPIProtos.SoftwareStatus softwareStatus) {
        ClientAPIProtos.BackupStatusEvent backupStatusEvent = SoftwareStatusHelper.createBackupStatusEvent(softwareStatus);
        ClientAPIProtos.RestoreConnectionStatusEvent restoreConnectionStatusEvent = SoftwareStatusHelper.createRestoreStatusEvent(softwareStatus);
        postEvent(backupStatusEvent);
        postEvent(restoreConnectionStatusEvent);
    }

    private void postEvent(Object statusEvent) {
        OneTimeThreadPoolExecutor.getInstance().enqueue(new PostEventTask(eventBus, statusEvent));
    }

    void updatePauseMenuItem(ClientAPIProtos.SoftwareStatus softwareStatus) {
        // A null status, or a menu not built yet, returns before backupPaused is touched.
        if (softwareStatus == null || pauseMenuItem == null) {
            return;
        }
        // The item is disabled while resuming or auto-paused, and enabled for every other status.
        if (softwareStatus == ClientAPIProtos.SoftwareStatus.Resuming || SoftwareStatusHelper.backupIsAutoPaused(softwareStatus)) {
            if (pauseMenuItem.isEnabled()) {
                pauseMenuItem.setEnabled(false);
            }
        } else {
            if (!pauseMenuItem.isEnabled()) {
                pauseMenuItem.setEnabled(true);
            }
        }
        String label;
        Image image;
        // The label, image and backupPaused are chosen together, so the next toggle resumes
        // exactly when the menu offers "Run backup now".
        if (SoftwareStatusHelper.backupIsPausedOrFinished(softwareStatus)) {
            label = "Run backup now";
            image = Images.getUploadingOverlay();
            backupPaused = true;
        } else {
            label = "Pause backup";
            image = Images.getPausedOverlay();
            backupPaused = false;
        }
        String currentText = pauseMenuItem.getText();
        if (currentText == null || !label.equals(currentText)) {
            pauseMenuItem.setText(label);
        }
        Image currentImage = pauseMenuItem.getImage();
        // The image is compared by reference, and the text and image are set only when they
        // change.
        if (currentImage == null || image != currentImage) {
            pauseMenuItem.setImage(image);
        }
    }

    private void registerShellListeners() {
        mainShell.addListener(SWT.Close, new WindowHideListener(this));
        mainShell.addShellListener(new ShellActivatedListener(this));
        // This listener is added to the whole Display, so it gets Activate events from every
        // shell, not just the main one.
        mainShell.getDisplay().addListener(SWT.Activate, new DisplayActivateListener(this));
    }

    final void hideMainWindow() {
        // The visibility flag is cleared and the priority lowered before the shell changes.
        // getMainShell may still perform the first-time setup here.
        mainShellVisible = false;
        PriorityManager.lowerPriority(true, true);
        Shell shell = getMainShell();
        // Minimized before it is hidden: on GTK, minimizing a hidden shell shows it again.
        shell.setMinimized(true);
        shell.setVisible(false);
    }

    public void showMainWindow() {
        updateLastActivityTime();
        Shell shell = getMainShell();
        // The flag is set to true even when the shell is disposed or has no layout yet; in that
        // case nothing is restored or refreshed.
        mainShellVisible = true;
        if (shell == null || shell.isDisposed() || shell.getLayout() == null) {
            // do nothing
        } else {
            UiUtils.restoreShell(shell);
            OneTimeThreadPoolExecutor.getInstance().execute(new MainWindowRefreshTask(this));
        }
    }

    public static void closeSplashDialog() {
        if (splashDialog != null && !splashDialog.isDisposed()) {
            splashDialog.close();
        }
    }

    public static boolean openSplashDialog() {
        // The splash task is requested at most while splashDialog is null, splash-on-start is
        // enabled and no splash or wizard has been shown. The return value tells whether it was
        // requested.
        if (splashDialog == null && showSplashOnStart && !splashShown) {
            UiUtils.runSync(new StartupMessageTask());
            return true;
        }
        return false;
    }
    
    public MainTabFolder getMainTabFolder() {
        return tabFolderProvider.get();
    }
}
