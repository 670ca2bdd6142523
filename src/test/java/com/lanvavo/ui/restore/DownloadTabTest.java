/*
 * Drives the Download tab end to end through real SWT widgets, against a backend from
 * StandInBackend that holds one uploaded folder in a temporary directory. The numbered tests share
 * static state and run in order, so each builds on the last: test 4 creates a download, test 5
 * opens it and test 6 cancels it, and test 7 pauses and then resumes backups. Under JUnit's order
 * rules the unnumbered tests run after all of these, and they only read the file tree built by
 * root(). Any dialog work is scheduled with whenDialogLoaded before the call that opens the modal
 * dialog, because that call blocks the test thread in the dialog's event loop.
 */
package com.lanvavo.ui.restore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static com.lanvavo.ui.SwtTestSupport.all;
import static com.lanvavo.ui.SwtTestSupport.button;
import static com.lanvavo.ui.SwtTestSupport.click;
import static com.lanvavo.ui.SwtTestSupport.label;
import static com.lanvavo.ui.SwtTestSupport.assertRowShown;
import static com.lanvavo.ui.SwtTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvavo.protocol.ClientAPIProtos.FileStatus;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.ui.ClientProbe;
import com.lanvavo.ui.MainWindow;
import com.lanvavo.ui.SwtTestSupport;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.backup.MainTabFolder;
import com.lanvavo.ui.backup.TabIndex;
import com.lanvavo.ui.dialog.NewDownloadDialog;
import com.lanvavo.ui.model.files.tree.FileNode;
import com.lanvavo.ui.model.files.tree.node.NodeKind;
import com.lanvavo.ui.restore2.RestoredFileItem;
import com.google.common.cache.CacheBuilder;
import com.google.common.eventbus.EventBus;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.name.Names;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.StandInBackend;

/** The Download tab against the stand-in backend, with one folder backed up: one test per job. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DownloadTabTest {
    /**
     * docs is the folder that is backed up, home takes the place of the user home for the whole
     * run, and destination is the dated folder the dialog is expected to propose.
     */
    static Path dir, home, docs, destination;
    /**
     * Keeps the real user.home so stop() can put it back.
     */
    static String userHome;
    static StandInBackend backend;
    static Display display;
    static Injector injector;
    static BackendClient client;
    static RestoreListPanel panel;

    @BeforeAll
    static void start() throws Exception {
        // toRealPath resolves any symlinks in the temp path, so string comparisons against paths
        // the client reports, such as the tree label in test 2, see the same form.
        dir = Files.createTempDirectory("downloadtab").toRealPath();
        // Downloads go to <user home>/Lanvavo/Download_<date>.
        userHome = System.getProperty("user.home");
        home = Files.createDirectories(dir.resolve("home"));
        // This is set before the injector and client are built, so the proposed destination falls
        // inside the temp directory.
        System.setProperty("user.home", home.toString());
        // Built from today's date, so a run that crosses midnight between here and the dialog
        // would expect the wrong folder name.
        destination = home.resolve("Lanvavo/Download_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        docs = Files.createDirectories(dir.resolve("docs"));
        Files.createDirectories(docs.resolve("sub"));
        // The sizes 2000 and 3000 are checked against the restored copies in test 4.
        Files.write(docs.resolve("sub/a.txt"), new byte[2000]);
        Files.write(docs.resolve("b.txt"), new byte[3000]);
        // About 8 s to restore at the stand-in's steady rate of 1 MiB/s: long enough for the client,
        // which polls a row whose first poll found it starting only after 4 s, to see it running.
        Files.write(docs.resolve("big.bin"), new byte[8 << 20]);
        // Its text is read back in test 9, after the local file has been deleted and is left only
        // in the backup.
        Files.writeString(docs.resolve("gone.txt"), "kept by the backup");
        backend = StandInBackend.start(dir);
        display = UiUtils.getDisplay();
        Shell mainShell = new Shell(display);
        injector = Guice.createInjector(SwtTestSupport.clientModule(new EventBus(), mainShell));
        client = injector.getInstance(BackendClient.class);
        client.loginOrRegisterUser("download@stash.example", "secret1", "secret1", true, true, "");
        client.addBackupPath(FilePathHelper.create(docs));
        // Blocks until the whole folder is Uploaded, so every test starts from a complete backup.
        waitUntil(() -> client.getBackupProgress(FilePathHelper.create(docs)).getStatus() == FileStatus.Uploaded);

        injector.getInstance(MainWindow.class).getMainShell();
        panel = injector.getInstance(RestoreListPanel.class);
        mainShell.open();
        injector.getInstance(MainTabFolder.class).selectTab(TabIndex.RestoreTabIndex);
    }

    @AfterAll
    static void stop() {
        // Tear-down runs in reverse order: the shell bound under the name MainShell is disposed
        // first, then the client disconnects, then the backend stops, and user.home is restored
        // last.
        injector.getInstance(com.google.inject.Key.get(Shell.class, Names.named("MainShell"))).dispose();
        client.disconnect();
        backend.stop();
        System.setProperty("user.home", userHome);
    }

    @Test
    @Order(1)
    void withoutDownloadsTheTabShowsHowToStartOne() {
        // label returns null until a label with this exact text exists, so the test waits for it
        // before checking visibility.
        waitUntil(() -> label(panel, "No download is running.\n\nClick to start a download of your backed up files!") != null);
        assertTrue(label(panel, "No download is running.\n\nClick to start a download of your backed up files!").isVisible());
    }

    @Test
    @Order(2)
    void theDialogOffersTheBackedUpFilesAndADatedDestination() {
        NewDownloadDialog dialog = injector.getInstance(NewDownloadDialog.class);
        List<String> seen = new ArrayList<>();
        // Records, in order, the top items of the tree, the tooltip of the destination label (null
        // if no label shows that text), and whether Start is enabled, then clicks Start so that
        // prepare() returns.
        whenDialogLoaded(page -> {
            for (var item : find(page, Tree.class).getItems()) {
                seen.add(item.getText());
            }
            // The label shows the destination relative to the temporary home, while its tooltip
            // holds the full path.
            Label path = label(page, "Your files will be saved to:\nhome/Lanvavo/" + destination.getFileName());
            seen.add(path == null ? null : path.getToolTipText());
            Button start = button(page, "Start restore");
            seen.add(String.valueOf(start.isEnabled()));
            click(start);
        });
        // Opens the dialog and blocks here until the scheduled click above closes it.
        dialog.prepare();

        // Expects the backed-up folder and the "Deleted files" node as tree items, followed by the
        // full dated destination and an enabled Start button.
        assertEquals(List.of(docs.toString(), "Deleted files", destination.toString(), "true"), seen);
        assertEquals(docs.toString(), dialog.getFileNode().getLabel());
        assertEquals(destination, dialog.getPath());
    }

    @Test
    @Order(3)
    void closingTheDialogWithoutStartingCreatesNothing() {
        // Closes the dialog's shell without clicking Start, so the three checks below expect no
        // folder on disk, no restore path at the client and no row in the table.
        whenDialogLoaded(page -> page.getShell().close());
        click(button(panel, "Start new download..."));

        assertFalse(Files.exists(destination));
        assertEquals(0, client.getRootRestorePaths().getPathsCount());
        assertEquals(0, panel.getTable().getItemCount());
    }

    @Test
    @Order(4)
    void startingARestoreCopiesTheFolderAndItsRowReaches100Percent() throws Exception {
        // Accepts the dialog's defaults, which are the backed-up folder and the dated destination.
        whenDialogLoaded(page -> click(button(page, "Start restore")));
        click(button(panel, "Start new download..."));

        // Needs a single row whose column 1 reads 100% and whose estimated status has left
        // StartingRestore.
        waitUntil(() -> panel.getTable().getItemCount() == 1 && "100%".equals(panel.getTable().getItem(0).getText(1))
                && status(panel.getTable()) != FileStatus.StartingRestore);
        assertRowShown(panel.getTable(), 0);
        // The folder is restored under its own name, so docs/sub/a.txt keeps its place below the
        // destination.
        assertEquals(2000, Files.size(destination.resolve("docs/sub/a.txt")));
        assertEquals(3000, Files.size(destination.resolve("docs/b.txt")));
    }

    @Test
    @Order(5)
    void doubleClickingAFinishedDownloadOpensItsFolder() throws Exception {
        String bin = System.getProperty("test.bin.dir");
        // The test is skipped, not failed, when the test.bin.dir property is not set.
        Assumptions.assumeTrue(bin != null, "needs the gnome-open shim on PATH (surefire config)");
        Path opened = Paths.get(bin, "opened-download.txt");
        Files.createDirectories(opened.getParent());
        Files.deleteIfExists(opened);
        Path shim = Paths.get(bin, "gnome-open");
        // The script appends its first argument to opened-download.txt, so the path the client
        // asks the system to open can be read back from that file.
        Files.writeString(shim, "#!/bin/sh\necho \"$1\" >> '" + opened + "'\n");
        shim.toFile().setExecutable(true);
        Table table = panel.getTable();
        // A DefaultSelection event carrying row 0 as its item is how SWT reports a double-click on
        // a table row.
        table.setSelection(0);
        Event open = new Event();
        open.item = table.getItem(0);
        table.notifyListeners(SWT.DefaultSelection, open);

        waitUntil(() -> opened.toFile().length() > 0);
        // Exactly one line is expected, and it must be the destination folder itself, not a file
        // inside it.
        assertEquals(List.of(destination.toString()), Files.readAllLines(opened));
    }

    @Test
    @Order(6)
    void deleteKeyCancelsTheDownloadAndRemovesItsRow() {
        Table table = panel.getTable();
        // Removes the finished download left by test 4.
        pressDeleteOnFirstRow();

        // Done only when the row is gone, the client lists no root restore paths, and the
        // destination's restore status is Removed.
        waitUntil(() -> table.getItemCount() == 0 && client.getRootRestorePaths().getPathsCount() == 0
                && client.getFileRestoreProgress(FilePathHelper.create(destination)).getStatus() == FileStatus.Removed);
    }

    @Test
    @Order(7)
    void aDownloadStartedWhilePausedCannotBeCancelledWhileStartingAndCompletesOnRun() throws Exception {
        // With backups paused, the new download stays in StartingRestore until runBackups().
        client.pauseBackups();
        whenDialogLoaded(page -> click(button(page, "Start restore")));
        click(button(panel, "Start new download..."));
        Table table = panel.getTable();
        // Test 6 removed the earlier download, so path 0 is the one just started.
        Path target = Paths.get(client.getRootRestorePaths().getPaths(0).getFilePath().getPath());
        waitUntil(() -> table.getItemCount() == 1 && status(table) == FileStatus.StartingRestore);
        List<String> messages = new ArrayList<>();
        // Armed before the key press, because the message box runs its own event loop and would
        // otherwise block the test thread; its text is collected into messages.
        SwtTestSupport.closeNextMessageBox(table.getShell(), messages);
        pressDeleteOnFirstRow();

        assertEquals(List.of("You cannot cancel a download while it is starting.\nPlease wait until it has started and try again."), messages);
        assertEquals(1, table.getItemCount());
        // Nothing may be copied while backups are paused.
        assertFalse(Files.exists(target.resolve("docs")));
        client.runBackups();
        waitUntil(() -> "100%".equals(table.getItem(0).getText(1)) && status(table) != FileStatus.StartingRestore);
        // 8 << 20 is 8,388,608 bytes, the full size of big.bin.
        assertEquals(8 << 20, Files.size(target.resolve("docs/big.bin")));
        // Removing the row leaves an empty table, so getPaths(0) in the next test refers to its
        // own new download.
        pressDeleteOnFirstRow();
        waitUntil(() -> table.getItemCount() == 0);
    }

    @Test
    @Order(8)
    void aDownloadShowsItsProgressWhileCopyingAndOnceCancelledCopiesNoFurtherFiles() throws Exception {
        whenDialogLoaded(page -> {
            // With the client's pool busy, the "Resuming" it posts itself comes after the backend's status.
            ClientProbe.keepPoolBusy(500);
            click(button(page, "Start restore"));
        });
        click(button(panel, "Start new download..."));
        // The root restore path already exists when the click returns, so it can be read at once.
        Path target = Paths.get(client.getRootRestorePaths().getPaths(0).getFilePath().getPath());
        // Files are copied in path order: b.txt at once, then big.bin for about 8 s. A row the
        // client still sees starting cannot be cancelled.
        waitUntil(() -> panel.getTable().getItemCount() == 1 && Files.exists(target.resolve("docs/big.bin"))
                && status(panel.getTable()) != FileStatus.StartingRestore && panel.getTable().getItem(0).getText(1).matches("[0-9]%|[1-9][0-9]%"));
        pressDeleteOnFirstRow();

        long cancelled = System.currentTimeMillis();
        // Waits at least one second past the cancel, giving any copy still under way time to show
        // up on disk.
        waitUntil(() -> panel.getTable().getItemCount() == 0 && System.currentTimeMillis() > cancelled + 1000);
        assertTrue(Files.exists(target.resolve("docs/b.txt")));
        // In path order b.txt comes before big.bin, and gone.txt and sub come after it, so only
        // b.txt may remain.
        assertFalse(Files.exists(target.resolve("docs/big.bin")));
        assertFalse(Files.exists(target.resolve("docs/gone.txt")));
        assertFalse(Files.exists(target.resolve("docs/sub")));
    }

    @Test
    @Order(9)
    void aDeletedFileRestoresWithItsBackedUpBytes() throws Exception {
        Files.delete(docs.resolve("gone.txt"));
        // Child 1 of the root is "Deleted files", and its first child is expected to be gone.txt.
        FileNode gone = (FileNode) ((FileNode) root().getChildren().get(1)).getChildren().get(0);
        // Restores to a folder outside the temporary home rather than to the dated destination.
        Path target = dir.resolve("restored");
        client.startRestore(gone, target);

        waitUntil(() -> client.getFileRestoreProgress(FilePathHelper.create(target)).getStatus() == FileStatus.Restored);
        assertEquals("kept by the backup", Files.readString(target.resolve("gone.txt")));
    }

    @Test
    void withOneComputerItsFoldersAndDeletedFilesAreTheTopLevel() {
        List<?> top = root().getChildren();

        // With one computer, the root holds exactly the backed-up folder followed by the recycle
        // bin.
        assertEquals(2, top.size());
        assertEquals(NodeKind.DIRECTORY, ((FileNode) top.get(0)).getKind());
        assertEquals(docs.toString(), ((FileNode) top.get(0)).getLabel());
        assertEquals(NodeKind.RECYCLE_BIN, ((FileNode) top.get(1)).getKind());
    }

    @Test
    void aFolderListsTheEntriesOfTheBackedUpFolder() {
        FileNode folder = (FileNode) root().getChildren().get(0);

        List<String> labels = new ArrayList<>();
        for (Object child : folder.getChildren()) {
            labels.add(((FileNode) child).getLabel() + (((FileNode) child).isDirectory() ? "/" : ""));
        }
        // Uses containsAll rather than equality, because the folder also lists big.bin and may
        // list gone.txt.
        assertTrue(labels.containsAll(List.of("b.txt", "sub/")), labels.toString());
    }

    @Test
    void deletedFilesListsFilesGoneFromTheComputer() throws Exception {
        // deleteIfExists is used because test 9 has already deleted this file when the tests run
        // in order.
        Files.deleteIfExists(docs.resolve("gone.txt"));

        FileNode bin = (FileNode) root().getChildren().get(1);
        assertEquals("Deleted files", bin.getLabel());
        FileNode gone = (FileNode) bin.getChildren().get(0);
        assertEquals(docs.resolve("gone.txt").toString(), gone.getFilePath().getPath());
        assertTrue(gone.isInRecycleBin());
    }

    /**
     * Selects row 0 and sends a KeyUp with SWT.DEL, which is the event the panel is driven by
     * here.
     */
    private static void pressDeleteOnFirstRow() {
        Table table = panel.getTable();
        table.setSelection(0);
        Event key = new Event();
        key.keyCode = SWT.DEL;
        table.notifyListeners(SWT.KeyUp, key);
    }

    private static FileStatus status(Table table) {
        // Reads the RestoredFileItem stored as the row's data and returns its estimated status,
        // not the text shown in the row.
        return ((RestoredFileItem) table.getItem(0).getData()).getEstimatedProgress().getStatus();
    }

    private static FileNode root() {
        // Each call builds a new root with an empty cache, so no listing is reused from an earlier
        // call; the shell only hosts the TreeViewer and is disposed even if creation throws.
        Shell shell = new Shell(display);
        try {
            return FileNode.createRoot(CacheBuilder.newBuilder().build(), new TreeViewer(shell));
        } finally {
            shell.dispose();
        }
    }

    /**
     * Runs the action on the download dialog once its tree has loaded, while the test thread is
     * blocked in prepare(); closes the dialog when it does not load within 20 s.
     */
    private static void whenDialogLoaded(Consumer<RestoreDestinationPage> action) {
        long deadline = System.currentTimeMillis() + 20_000;
        // Polls every 100 ms on the UI thread; the callbacks run while the test thread sits inside
        // the event loop of the modal dialog.
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    RestoreDestinationPage page = find(shell, RestoreDestinationPage.class);
                    if (page == null) {
                        continue;
                    }
                    // The page counts as loaded when its tree has items and Start is enabled; the
                    // action then runs once and is not scheduled again.
                    if (find(page, Tree.class).getItemCount() > 0 && button(page, "Start restore").isEnabled()) {
                        action.accept(page);
                    } else if (System.currentTimeMillis() > deadline) {
                        shell.close();
                    } else {
                        display.timerExec(100, this);
                    }
                    // Only the first shell that holds a RestoreDestinationPage is handled on each
                    // tick.
                    return;
                }
                // No dialog is open yet, so polling continues with no deadline in this branch.
                display.timerExec(100, this);
            }
        });
    }

    private static <T> T find(Composite parent, Class<T> type) {
        // Returns the first match in the order that all() yields, or null if none matches.
        return all(parent).filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }
}
