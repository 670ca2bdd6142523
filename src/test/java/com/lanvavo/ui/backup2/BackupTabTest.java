/*
 * Drives BackupFoldersPanel, the Backup tab, in a real SWT shell against a StandInBackend started
 * in a temp folder. start builds the folder tree, points user.home at it, logs a user in, and
 * backs up docs, waiting until its upload is finished. It then gets the main window and the panel
 * from one Guice injector. The numbered tests share this static state and run in order, and the
 * set of backed-up folders grows and shrinks from test to test, so row counts such as 2 or 4
 * depend on what earlier tests did. Modal message boxes are answered ahead of time through
 * closeNextMessageBox, which records their text in messageBoxes, and waitUntil polls the UI until
 * an expected state appears.
 */
package com.lanvavo.ui.backup2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static com.lanvavo.ui.SwtTestSupport.all;
import static com.lanvavo.ui.SwtTestSupport.assertRowShown;
import static com.lanvavo.ui.SwtTestSupport.button;
import static com.lanvavo.ui.SwtTestSupport.click;
import static com.lanvavo.ui.SwtTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.ClientAPIProtos.FileStatus;
import com.lanvavo.protocol.CommonProtos.UserNotificationEvent;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.protocol.helpers.ProgressStatusHelper;
import com.lanvavo.ui.Images;
import com.lanvavo.ui.MainWindow;
import com.lanvavo.ui.SwtTestSupport;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.restore2.FileKind;
import com.lanvavo.ui.restore2.UploadedFileItem;
import com.lanvavo.ui.status.backup.BackupStatusView;
import com.lanvavo.ui.tables.ProgressTable;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.StandInBackend;

/** The Backup tab against the stand-in backend: one test per job, then the table's rules. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BackupTabTest {
    static Path dir, home, docs, photos;
    static String userHome, firstMessage;
    static StandInBackend backend;
    static Display display;
    static Shell shell;
    /**
     * Given to the client module in start; the upload test subscribes to it to collect
     * notification titles.
     */
    static EventBus bus = new EventBus();
    static BackendClient client;
    static BackupFoldersPanel panel;
    /** The message of each message box the tests met, or "none": its answer was Return (No, or OK). */
    static final List<String> messageBoxes = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // Resolved to its real path, so every path built from it is already in resolved form when
        // compared with what the client reports.
        dir = Files.createTempDirectory("backuptab").toRealPath();
        userHome = System.getProperty("user.home");
        home = Files.createDirectories(dir.resolve("home"));
        Files.createDirectories(home.resolve("Documents"));
        // Points user.home at the temp home, which holds a Documents folder; stop restores the
        // saved value.
        System.setProperty("user.home", home.toString());
        docs = Files.createDirectories(dir.resolve("docs/sub"));
        // createDirectories returned docs/sub, so its parent is docs itself.
        docs = docs.getParent();
        Files.write(docs.resolve("a.txt"), new byte[4000]);
        // The excluded-files test expects this file to be the one listed as excluded, while
        // a.txt's 4000 bytes are the size the first test sees.
        SwtTestSupport.largeFile(docs.resolve("sub/big.bin"));
        photos = Files.createDirectories(dir.resolve("photos"));
        Files.write(photos.resolve("p.jpg"), new byte[1000]);
        backend = StandInBackend.start(dir);
        display = UiUtils.getDisplay();
        shell = new Shell(display);
        Injector injector = Guice.createInjector(SwtTestSupport.clientModule(bus, shell));
        client = injector.getInstance(BackendClient.class);
        client.loginOrRegisterUser("backup@stash.example", "secret1", "secret1", true, true, "");
        client.addBackupPath(FilePathHelper.create(docs));
        // Polls every 50 ms, with no time limit, until docs reports Uploaded, so the tab starts
        // with a finished backup and the first test can expect 100%.
        while (client.getBackupProgress(FilePathHelper.create(docs)).getStatus() != FileStatus.Uploaded) {
            Thread.sleep(50);
        }
        // Called only for its effect; the returned shell is not used.
        injector.getInstance(MainWindow.class).getMainShell();
        panel = injector.getInstance(BackupFoldersPanel.class);
        // Captured before shell.open and before the event loop runs, while the panel can still be
        // showing its loading label.
        firstMessage = texts(panel).filter(t -> t.startsWith("Loading")).findFirst().orElse(null);
        shell.open();
    }

    @AfterAll
    static void stop() {
        shell.dispose();
        client.disconnect();
        backend.stop();
        System.setProperty("user.home", userHome);
    }

    @Test
    @Order(1)
    void theTabLoadsThenListsTheBackedUpFoldersWithSizeAndProgress() {
        assertEquals("Loading your backup...", firstMessage);

        // Column 1 holds the progress, which must reach 100% since start waited for docs to
        // upload.
        waitUntil(() -> table().getItemCount() == 1 && "100%".equals(table().getItem(0).getText(1)));
        // Only a.txt counts toward the size: 4000 / 1024 = 3.906, shown as 3.9 KB, with two spaces
        // between name and size.
        waitUntil(() -> "docs  (3.9 KB)".equals(table().getItem(0).getText(0)));
        assertRowShown(table(), 0);
    }

    @Test
    @Order(3)
    void addFolderOpensTheChooserAndTheChosenFolderIsBackedUp() {
        // After this the client backs up two folders, docs and photos.
        addThroughTheChooser(photos);

        assertTrue(backedUp().contains(photos.toString()));
        waitUntil(() -> table().getItemCount() == 2);
    }

    @Test
    @Order(4)
    void aFolderInsideABackedUpOneAndAMissingFolderGetWarnings() {
        // Each answer is armed before the call, since addPath returns false only after its warning
        // box is answered.
        closeNextMessageBox();
        // sub lies inside the backed-up docs folder.
        assertFalse(panel.addPath(panel, docs.resolve("sub").toString(), true));
        closeNextMessageBox();
        assertFalse(panel.addPath(panel, dir.resolve("missing").toString(), true));

        assertTrue(messageBoxes.get(0).startsWith("This folder is already being backed up."), messageBoxes.toString());
        assertTrue(messageBoxes.get(1).startsWith("The folder you are trying to do backup of does not exist."), messageBoxes.toString());
        // Neither call added anything, so the backup is still docs and photos.
        assertEquals(2, backedUp().size());
    }

    @Test
    @Order(5)
    void droppedFoldersAreAddedButNotMoreThanTen() throws Exception {
        Path dropped = Files.createDirectories(dir.resolve("dropped"));
        // Cleared so the assertion below sees only this test's boxes.
        messageBoxes.clear();
        closeNextMessageBox();
        // Eleven copies are one over the limit, so the whole drop is refused with a single box and
        // nothing is added.
        drop(Collections.nCopies(11, dropped.toString()));
        assertEquals(List.of("You can only add up to 10 folders at a time."), messageBoxes);
        assertFalse(backedUp().contains(dropped.toString()));

        // A single folder needs no box and is added.
        drop(List.of(dropped.toString()));
        assertTrue(backedUp().contains(dropped.toString()));
    }

    @Test
    @Order(6)
    void theStartArgumentsFolderIsAdded() throws Exception {
        Path fromArgument = Files.createDirectories(dir.resolve("argument"));

        // With false as the last argument, the call returns true for a new folder.
        assertTrue(panel.addPath(panel, fromArgument.toString(), false));
        assertTrue(backedUp().contains(fromArgument.toString()));
    }

    @Test
    @Order(7)
    void theMenuOffersDontBackThisUpAndRemovingDropsTheFolder() {
        // The four rows are docs, photos, dropped and argument.
        waitUntil(() -> table().getItemCount() == 4);
        table().setSelection(0);
        // setSelection sends no event, so the Selection event is fired by hand for the panel to
        // update its button.
        table().notifyListeners(SWT.Selection, new Event());
        assertTrue(button(panel, "Remove from backup").isEnabled());
        Menu menu = table().getMenu();
        // The menu's items are read after a synthetic Show event, as when it pops up.
        menu.notifyListeners(SWT.Show, new Event());
        assertEquals("Don't back this up", menu.getItem(0).getText());

        UploadedFileItem first = (UploadedFileItem) table().getItem(0).getData();
        // Called with true, this drops the first folder from the backup, as the assertions below
        // check.
        panel.updateItem(first, true);

        assertFalse(backedUp().contains(first.getFilePath().getPath()));
        waitUntil(() -> table().getItemCount() == 3);
    }

    @Test
    @Order(2)
    void excludedFilesAreListedAndIncludedThroughTheBackend() {
        Link link = (Link) all(panel).filter(c -> c instanceof Link && ((Link) c).getText().contains("Handle excluded files"))
                .findFirst().orElseThrow();
        waitUntil(() -> link.getVisible() && !panel.excludedPaths.isEmpty());
        link.notifyListeners(SWT.Selection, new Event());
        Shell dialog = Stream.of(display.getShells()).filter(s -> "Handle excluded files".equals(s.getText())).findFirst().orElseThrow();
        Table files = find(dialog, Table.class);
        // Only docs/sub/big.bin is excluded, so the dialog lists exactly one file.
        assertEquals(1, files.getItemCount());
        assertEquals(docs.resolve("sub/big.bin").toString(), files.getItem(0).getText());
        // setChecked fires no event, so a Selection event with detail CHECK and the item is sent,
        // as a click on the box would send.
        files.getItem(0).setChecked(true);
        Event check = new Event();
        check.detail = SWT.CHECK;
        check.item = files.getItem(0);
        files.notifyListeners(SWT.Selection, check);
        click(button(dialog, "Include selected files"));
        // The next page slides in over 400 ms.
        long slid = System.currentTimeMillis() + 800;
        waitUntil(() -> System.currentTimeMillis() > slid);
        click(button(dialog, "Close"));

        assertTrue(dialog.isDisposed());
        // Once the file is included, the link hides and the backend reports no overridable
        // excluded paths for docs.
        waitUntil(() -> !link.getVisible());
        waitUntil(() -> client.getBackupProgress(FilePathHelper.create(docs)).getOverridableExcludedFilePathsCount() == 0);
    }

    @Test
    @Order(8)
    void theStatusStripShowsQuotaAndNextBackup() {
        // Matches any decimal GB figure and any next-backup wording that ends in a period.
        waitUntil(() -> texts(panel).anyMatch(t -> t.matches("You have [0-9.]+ GB backup space to use\\. Next backup in .+\\.")));
        waitUntil(() -> "Your backup is up to date".equals(BackupStatusView.getInstance().getDetailText()));
    }

    @Test
    @Order(9)
    void thePauseButtonPausesAndResumesTheBackupAndTheTrayFollows() {
        // When the backup is up to date the button may offer "Run backup now"; a run makes it
        // offer "Pause backup" until the backend reports again.
        Button toggle = (Button) all(panel).filter(c -> c instanceof Button && c.getToolTipText() != null
                && c.getToolTipText().matches("Run backup now|Pause backup")).findFirst().orElseThrow();
        if ("Run backup now".equals(toggle.getToolTipText())) {
            click(toggle);
        }
        assertEquals("Pause backup", toggle.getToolTipText());
        // The tooltip changes at once on the click; the wait below checks that it still reads the
        // same after the backend reports the pause.
        click(toggle);
        assertEquals("Run backup now", toggle.getToolTipText());
        waitUntil(() -> texts(panel).anyMatch("Paused."::equals) && "Run backup now".equals(toggle.getToolTipText()));
        // The tray view in BackupStatusView follows the pause with its own text and the paused
        // icon.
        assertEquals("Stashbox is paused", BackupStatusView.getInstance().getDetailText());
        assertEquals(Images.getPausedIcon(), BackupStatusView.getInstance().getSecondaryImage());

        click(toggle);
        // After resuming with nothing left to upload, the tray status settles on
        // PausedForBackupIsFinished and its secondary image goes back to the top icon.
        waitUntil(() -> BackupStatusView.getInstance().getStatus() == ClientAPIProtos.SoftwareStatus.PausedForBackupIsFinished);
        assertEquals(Images.getTopIcon(), BackupStatusView.getInstance().getSecondaryImage());
    }

    @Test
    @Order(10)
    void doubleClickingARowOpensTheFolder() throws Exception {
        Path opened = shim("opened-backup.txt");
        table().setSelection(0);
        // DefaultSelection is the event SWT sends for a double click or Enter on a row.
        table().notifyListeners(SWT.DefaultSelection, new Event());

        waitUntil(() -> opened.toFile().length() > 0);
        // The recorded line is the first row's folder path, as the shim received it.
        assertEquals(List.of(((UploadedFileItem) table().getItem(0).getData()).getPath().toString()), Files.readAllLines(opened));
    }

    @Test
    @Order(11)
    void topBarNoticesFromTheBackendShowOpenTheUrlWithTheTokenAndFollowEachOther() throws Exception {
        Path opened = shim("opened-url.txt");
        // Two TopBar notices are queued; command returns null for each line it accepts.
        assertNull(backend.command("notify TopBar http://127.0.0.1/upgrade auth Upgrade | message"));
        assertNull(backend.command("notify TopBar - noauth Second | message"));
        waitUntil(() -> bar("Upgrade") != null && bar("Upgrade").isVisible());
        // Clicking the first bar opens its URL with the user's authentication token appended as a
        // token query parameter, as the recorded line shows.
        bar("Upgrade").notifyListeners(SWT.MouseUp, new Event());
        waitUntil(() -> opened.toFile().length() > 0);
        assertEquals(List.of("http://127.0.0.1/upgrade?token=" + client.getUserAuthenticationToken()), Files.readAllLines(opened));

        // The second notice follows once the first has been acted on.
        waitUntil(() -> bar("Second") != null && bar("Second").isVisible());
        // The control whose tooltip is Close dismisses the bar on MouseUp, after which nothing
        // titled Second remains.
        all(panel).filter(c -> "Close".equals(c.getToolTipText())).findFirst().orElseThrow().notifyListeners(SWT.MouseUp, new Event());
        waitUntil(() -> bar("Second") == null);
    }

    @Test
    @Order(12)
    void nothingIsRemovedWithoutConfirmation() {
        int rows = table().getItemCount();
        table().setSelection(0);
        messageBoxes.clear();
        // The Return answer makes this confirmation a No.
        closeNextMessageBox();
        Event key = new Event();
        key.keyCode = SWT.DEL;
        // Delete is handled on key release.
        table().notifyListeners(SWT.KeyUp, key);

        assertEquals(List.of("This will delete the backup you have done of these files. Are you sure you wish to continue?"), messageBoxes);
        // Answering No leaves every row and every backup path in place.
        assertEquals(rows, table().getItemCount());
        assertEquals(rows, backedUp().size());
    }

    @Test
    @Order(13)
    void withNothingBackedUpTheRecommendedFoldersAreOfferedOnce() {
        // Empties the backup so the panel shows its empty message.
        for (String path : backedUp()) {
            client.removeBackupPath(FilePathHelper.create(path));
        }
        waitUntil(() -> label("Nothing on this computer is backed up yet.\n\nClick and choose what to backup!") != null);
        messageBoxes.clear();
        closeNextMessageBox();
        // The first empty add from the folder dialog asks about recommended folders and is
        // answered No; the second asks nothing and is recorded as none.
        panel.addPaths(panel, List.of(), "Folder dialog", true);
        closeNextMessageBox();
        panel.addPaths(panel, List.of(), "Folder dialog", true);
        waitUntil(() -> messageBoxes.size() == 2);

        assertEquals(List.of("Looks like you might need some help choosing what folders to backup.\nDo you want us to add some recommended folders for you?", "none"), messageBoxes);
    }

    @Test
    @Order(14)
    void anUploadShowsTheTimeLeftAndAPauseHoldsItsFinishUntilResumed() throws Exception {
        Path big = Files.createDirectories(dir.resolve("big"));
        // About 6 s at the stand-in's steady rate of 1 MiB/s.
        Files.write(big.resolve("film.bin"), new byte[6 << 20]);
        // Thread-safe list, because the event may be delivered on a client thread while waitUntil
        // reads the list on the UI thread.
        List<String> titles = new CopyOnWriteArrayList<>();
        // Collects the title of every UserNotificationEvent posted on the shared bus.
        bus.register(new Object() {
            @Subscribe
            public void onNotice(UserNotificationEvent event) {
                titles.add(event.getTitle());
            }
        });
        long added = System.currentTimeMillis();
        client.addBackupPath(FilePathHelper.create(big));

        // The client's own estimate, from the progress it polls.
        waitUntil(() -> texts(panel).anyMatch(t -> t.startsWith("Your backup will be finished soon.")));
        // Paused while the upload is still running, once the estimate has appeared.
        client.pauseBackups();
        // Past the end of the upload, had it not been paused.
        long ended = added + 7_000;
        waitUntil(() -> System.currentTimeMillis() > ended);
        assertFalse(titles.contains("Backup finished"));
        client.runBackups();
        // The notice arrives only once the backup runs again.
        waitUntil(() -> titles.contains("Backup finished"));
    }

    @Test
    @Order(15)
    void aFolderOfOnlyTooLargeFilesIsExcludedUntilItsMenuBacksItUp() throws Exception {
        Path large = Files.createDirectories(dir.resolve("large"));
        SwtTestSupport.largeFile(large.resolve("disk.img"));
        // The empty-backup test removed every folder, so photos is added back; the two rows
        // awaited are big and photos.
        client.addBackupPath(FilePathHelper.create(photos));
        waitUntil(() -> table().getItemCount() == 2
                && BackupStatusView.getInstance().getStatus() == ClientAPIProtos.SoftwareStatus.PausedForBackupIsFinished);
        addThroughTheChooser(large);

        // A folder holding only a too-large file shows Excluded in the progress column.
        waitUntil(() -> Stream.of(table().getItems()).anyMatch(i -> i.getText(0).equals("large") && i.getText(1).equals("Excluded")));
        table().setSelection(Stream.of(table().getItems()).filter(i -> i.getText(0).equals("large")).findFirst().orElseThrow());
        // Fired by hand, as before, so the menu reflects the selected row.
        table().notifyListeners(SWT.Selection, new Event());
        Menu menu = table().getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        // For an excluded folder the first item offers the opposite action, Back this up.
        assertEquals("Back this up", menu.getItem(0).getText());
        menu.getItem(0).notifyListeners(SWT.Selection, new Event());
        waitUntil(() -> client.getBackupProgress(FilePathHelper.create(large)).getStatus() != FileStatus.Excluded);
        client.removeBackupPath(FilePathHelper.create(large));
    }

    @Test
    void theTableAggregatesTheProgressOfItsRows() throws Exception {
        // Two rows built directly and never shown: docs fully done at 3000 bytes, and photos half
        // done at 1000 bytes with one excluded path.
        UploadedFileItem done = new UploadedFileItem(FilePathHelper.create(docs), FileKind.DIRECTORY, client, BackupStatusView.getInstance());
        UploadedFileItem half = new UploadedFileItem(FilePathHelper.create(photos), FileKind.DIRECTORY, client, BackupStatusView.getInstance());
        done.applyProgress(ProgressStatusHelper.createBackupProgress(1, 3000, List.of()));
        half.applyProgress(ProgressStatusHelper.createBackupProgress(0.5, 1000, List.of(FilePathHelper.create(docs.resolve("sub/big.bin")))));
        // buildStatus and items are private to ProgressTable, so they are reached by reflection;
        // items.get(panel) needs panel to be a ProgressTable.
        Method buildStatus = ProgressTable.class.getDeclaredMethod("buildStatus");
        buildStatus.setAccessible(true);
        Field items = ProgressTable.class.getDeclaredField("items");
        items.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<UploadedFileItem> rows = (List<UploadedFileItem>) items.get(panel);
        // A copy of the real rows, put back after the call.
        List<UploadedFileItem> saved = new ArrayList<>(rows);
        ClientAPIProtos.ProgressStatus status;
        // The swap, the call and the restore run under the list's own lock, so any code that also
        // locks it never sees the two test rows.
        synchronized (rows) {
            rows.clear();
            rows.addAll(List.of(done, half));
            status = (ClientAPIProtos.ProgressStatus) buildStatus.invoke(panel);
            rows.clear();
            rows.addAll(saved);
        }

        // 3000 + 1000 bytes.
        assertEquals(4000, status.getTotalBytes());
        // Weighted by bytes: (1 × 3000 + 0.5 × 1000) / 4000 = 3500 / 4000 = 0.875; a plain average
        // of the two rows would give 0.75.
        assertEquals(0.875, status.getPercentFinished(), 1e-9);
        // One row is unfinished, so the whole table reads Uploading.
        assertEquals(FileStatus.Uploading, status.getStatus());
        // The one path excluded in the half-done row.
        assertEquals(1, status.getOverridableExcludedFilePathsCount());
    }

    // ---- helpers ----

    private static List<String> backedUp() {
        // Read from the backend through the client, not from the table, as plain path strings.
        List<String> paths = new ArrayList<>();
        client.getAllBackupPaths().getPathsList().forEach(p -> paths.add(p.getFilePath().getPath()));
        return paths;
    }

    /** Adds the folder as a user does: "Add folder to backup...", then its path in the chooser. */
    private static void addThroughTheChooser(Path folder) {
        // The click below may not return while the chooser is open, so the chooser is filled from
        // a timer armed first; the timer retries every 100 ms until a shell with the chooser's
        // title exists.
        display.timerExec(500, new Runnable() {
            @Override
            public void run() {
                Shell chooser = Stream.of(display.getShells()).filter(s -> "Choose what to backup".equals(s.getText()))
                        .findFirst().orElse(null);
                if (chooser == null) {
                    // Re-arms this same Runnable, which is why it is an anonymous class rather
                    // than a lambda.
                    display.timerExec(100, this);
                    return;
                }
                find(chooser, Text.class).setText(folder.toString());
                click(button(chooser, "Add folder to backup"));
            }
        });
        click(button(panel, "Add folder to backup..."));
    }

    /** Puts a gnome-open in the PATH of the tests that records what it is asked to open. */
    private static Path shim(String record) throws Exception {
        // The folder named by test.bin.dir is taken to be on PATH; without the property the test
        // is skipped, not failed.
        String bin = System.getProperty("test.bin.dir");
        Assumptions.assumeTrue(bin != null, "needs the gnome-open shim on PATH (surefire config)");
        Path opened = Paths.get(bin, record);
        Files.createDirectories(opened.getParent());
        // Deleted first so the test sees only lines written after this call.
        Files.deleteIfExists(opened);
        Path shim = Paths.get(bin, "gnome-open");
        // A shell script that appends its first argument as a line to the record file.
        Files.writeString(shim, "#!/bin/sh\necho \"$1\" >> '" + opened + "'\n");
        // Without the executable bit the script could not be run by name.
        shim.toFile().setExecutable(true);
        return opened;
    }

    /** Drops the paths on the table as SWT's drop target would deliver them. */
    private static void drop(List<String> paths) throws Exception {
        DropTarget target = (DropTarget) panel.getData(DND.DROP_TARGET_KEY);
        // DNDEvent is not public in SWT, so it is loaded by name and built through its non-public
        // no-argument constructor.
        Class<?> type = Class.forName("org.eclipse.swt.dnd.DNDEvent");
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Event event = (Event) constructor.newInstance();
        event.widget = target;
        // FileTransfer delivers dropped files as an array of path strings.
        event.data = paths.toArray(new String[0]);
        // These fields are not public either; they get the first FileTransfer type, all of its
        // types, and copy as the only operation.
        for (String name : new String[] {"dataType", "dataTypes", "operations"}) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(event, name.equals("dataType") ? FileTransfer.getInstance().getSupportedTypes()[0]
                    : name.equals("dataTypes") ? FileTransfer.getInstance().getSupportedTypes() : DND.DROP_COPY);
        }
        event.detail = DND.DROP_COPY;
        target.notifyListeners(DND.Drop, event);
    }

    private static void closeNextMessageBox() {
        // Arms the shared helper with this shell and the list it appends each box's message to.
        SwtTestSupport.closeNextMessageBox(shell, messageBoxes);
    }

    private static Table table() {
        return panel.getTable();
    }

    /** The notification bar showing the title. */
    private static Control bar(String title) {
        // A notification bar is found as a Group titled with the notice, and null once it is gone.
        return all(panel).filter(c -> c instanceof Group && title.equals(((Group) c).getText())).findFirst().orElse(null);
    }

    private static Label label(String text) {
        return SwtTestSupport.label(panel, text);
    }

    private static Stream<String> texts(Composite parent) {
        return all(parent).filter(c -> c instanceof Label).map(c -> ((Label) c).getText());
    }

    private static <T> T find(Composite parent, Class<T> type) {
        T found = all(parent).filter(type::isInstance).map(type::cast).findFirst().orElse(null);
        // Fails the test at once instead of returning null.
        assertNotNull(found);
        return found;
    }
}
