/*
 * Starts the client program in separate JVMs and checks its window, tray menu, single-instance
 * handling, shutdown relaunch, connect error, debug window and the restore of a file whose upload
 * was cut short. All tests share one StandInBackend, and setUp logs a user in, adds an empty
 * backup folder and pauses backups there first. Each test makes Client objects, which write
 * commands such as "state", "select …" or "close" to the child's standard input and wait for
 * answer lines beginning "PROBE " on its output. After each test, stopClients kills every client,
 * including relaunched ones, which it finds by the test's marker in their command line.
 */
package com.lanvavo.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.cache.CacheBuilder;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.lanvavo.config.ConfigStore;
import com.lanvavo.files.FileUtil;
import com.lanvavo.protocol.ClientAPIProtos.BackupStatusEvent;
import com.lanvavo.protocol.ClientAPIProtos.FileStatus;
import com.lanvavo.protocol.ClientAPIProtos.SoftwareStatus;
import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.protocol.CommonProtos.NewUserResultCode;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.backend.FileServerPort;
import com.lanvavo.ui.backend.UIServiceImpl;
import com.lanvavo.ui.idle.IdleTracker;
import com.lanvavo.ui.model.files.tree.FileNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInBackend;

/**
 * Program start, one test per job: the client runs in its own JVM (ClientProbe, which starts
 * MainWindow.main) from a directory where the stand-in backend runs and a log-in was made.
 */
class MainWindowStartTest {
    @TempDir
    static Path dir;
    static StandInBackend backend;
    /**
     * An instance field, so each test starts with an empty list; Client's constructor fills it and
     * stopClients drains it.
     */
    final List<Client> clients = new ArrayList<>();

    @BeforeAll
    static void setUp() throws Exception {
        backend = StandInBackend.start(dir);
        final BackendClient client = connect(new EventBus());
        // Only a successful log-in writes the key store that the next line checks, and client JVMs
        // later started in dir find it there.
        assertEquals(NewUserResultCode.Successful, client.loginOrRegisterUser("start@stash.example", "secret pass", "secret pass", true, true, "").getCode());
        assertTrue(FileUtil.keyStoreExists());
        // An empty folder gives the backend a backup path with nothing to upload, which lets the
        // tray reach "Your backup is up to date" quickly.
        client.addBackupPath(FilePathHelper.create(Files.createDirectories(dir.resolve("empty"))));
        client.pauseBackups();
        client.disconnect();
        Thread.sleep(500);
    }

    /** A client connection of this JVM, as the program makes it, that serves files as well. */
    static BackendClient connect(final EventBus bus) {
        // The UIServiceImpl with its own FileServerPort lets the backend call back into this JVM,
        // reading files included, and posts what it receives on the given bus.
        final BackendClient client = new BackendClient(OneTimeThreadPoolExecutor.getInstance(),
                new UIServiceImpl(bus, new IdleTracker(), new FileServerPort()), new ConfigStore(), bus);
        // Connects at once, so callers get a connection that is ready for calls; BackendClientTest
        // shows this call throws when the connection is refused.
        client.connectIfNeeded(false);
        return client;
    }

    @AfterAll
    static void tearDown() {
        backend.stop();
    }

    @AfterEach
    void stopClients() throws Exception {
        for (final Client client : clients) {
            // Waits for each kill so that no process of this test still holds a backend connection
            // when the next test starts.
            client.process.destroyForcibly().waitFor();
        }
        // Relaunched clients are not in the list, so they are found through the marker instead.
        withMarker().forEach(ProcessHandle::destroyForcibly);
        Thread.sleep(300);
    }

    /** A client JVM with its output lines collected. */
    final class Client {
        final Process process;
        /**
         * Filled only by the reader thread; await moves lines from here into seen.
         */
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        /**
         * Lines already taken from the queue, kept so that a later await can still match them and
         * so that a failure can print the whole output.
         */
        final List<String> seen = new ArrayList<>();
        /**
         * Auto-flushing, so each println reaches the child at once.
         */
        final PrintWriter in;

        Client(final Path workDir, final String mainClass, final String... args) throws Exception {
            // Uses this JVM's java binary and class path so the child can load ClientProbe; the
            // marker goes before -cp, so it survives when the operating system cuts a long command
            // line.
            final List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                    "-Dstart.test=" + marker, "-cp", System.getProperty("java.class.path"), mainClass, "ForceWorkingDirectoryUse"));
            command.addAll(List.of(args));
            // Merging standard error into the output lets log lines such as "Another instance is
            // already connected" arrive in the same queue as the PROBE answers.
            process = new ProcessBuilder(command).directory(workDir.toFile()).redirectErrorStream(true).start();
            in = new PrintWriter(process.getOutputStream(), true);
            // Drains the child's output continuously, so the child never blocks on a full pipe;
            // the loop ends when the stream closes.
            final Thread reader = new Thread(() -> {
                try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = out.readLine()) != null; ) {
                        lines.add(line);
                    }
                } catch (Exception ignored) {
                    // the process ended
                }
            });
            // A daemon thread, so a reader that is still blocked does not keep the test JVM alive.
            reader.setDaemon(true);
            reader.start();
            clients.add(this);
        }

        /** Waits up to 40 s for an output line that matches. */
        String await(final Predicate<String> match) throws Exception {
            final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(40);
            // Lines consumed by earlier waits are checked first; the deadline is set before this
            // loop but only matters for the polling below.
            for (final String line : seen) {
                if (match.test(line)) {
                    return line;
                }
            }
            while (System.nanoTime() < end) {
                // Polls in 200 ms steps, so the deadline is checked even when the child prints
                // nothing.
                final String line = lines.poll(200, TimeUnit.MILLISECONDS);
                if (line != null) {
                    // Every polled line is kept, matching or not.
                    seen.add(line);
                    if (match.test(line)) {
                        return line;
                    }
                }
            }
            throw new AssertionError("no matching line; output: " + seen);
        }

        /** Asks for the state until it contains all parts. */
        String awaitState(final String... parts) throws Exception {
            // The list's toString, for example "[shell=visible, tabs=Backup]", only names the wait
            // in the failure message; each part must appear as a substring of the state line.
            return awaitState(List.of(parts).toString(), state -> List.of(parts).stream().allMatch(state::contains));
        }

        String awaitState(final String what, final Predicate<String> ok) throws Exception {
            // A 60 s overall limit on top of await's own 40 s per answer.
            final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
            String state = "";
            while (System.nanoTime() < end) {
                in.println("state");
                // The nodisplay and error answers end the wait as well, so the loop asks again
                // after 300 ms instead of idling until await times out.
                state = await(l -> l.startsWith("PROBE state") || l.startsWith("PROBE nodisplay") || l.startsWith("PROBE error"));
                // Without this removal, the next round's await would find this old state line in
                // seen and return it instead of the fresh answer.
                seen.remove(state);
                if (ok.test(state)) {
                    return state;
                }
                Thread.sleep(300);
            }
            throw new AssertionError("state never had " + what + ": " + state);
        }

        String ask(final String command) throws Exception {
            in.println(command);
            // State and notice lines can arrive at any time, from earlier state requests or
            // unasked, so the first PROBE line of another kind is taken as the answer.
            final String answer = await(l -> l.startsWith("PROBE ") && !l.startsWith("PROBE state") && !l.startsWith("PROBE notice"));
            // Removed so that the same answer cannot satisfy a later ask through seen.
            seen.remove(answer);
            return answer;
        }

        int exitCode() throws Exception {
            // Fails after 40 s instead of waiting for an exit that never comes.
            assertTrue(process.waitFor(40, TimeUnit.SECONDS), "client did not exit; output: " + seen);
            return process.exitValue();
        }
    }

    /**
     * An instance field, so under JUnit's default per-method lifecycle each test gets its own
     * marker, and withMarker never finds clients of another test.
     */
    final String marker = UUID.randomUUID().toString();

    /** Client processes started by this test, relaunched ones included (long command lines are cut, the marker comes first). */
    Stream<ProcessHandle> withMarker() {
        // A process whose command line the system does not report counts as empty and never
        // matches.
        return ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains("-Dstart.test=" + marker));
    }

    Client start(final String... args) throws Exception {
        // Every client started this way runs in the shared directory, where setUp left the key
        // store and the StandInBackend.
        return new Client(dir, ClientProbe.class.getName(), args);
    }

    @Test
    void plainStartShowsSplashThenWindowWithThreeTabsAndTrayStatus() throws Exception {
        // The tab list must match exactly, trailing comma included.
        final String state = start().awaitState("shell=visible", "tabs=Backup,Download,Preferences,", "splash=true");
        // The tray icon must exist and must already have left the start-up text.
        assertTrue(!state.contains("tray=none") && !state.contains("tray=Stashbox is starting..."), state);
    }

    @Test
    void startMinimizedShowsTheTrayIconOnly() throws Exception {
        final String state = start("StartMinimized").awaitState("shell=hidden", "tabs=Backup", "pause=");
        assertTrue(state.contains("splash=false") && !state.contains("tray=none"), state);
    }

    @Test
    void trayMenuPausesResumesOpensHidesAndCloses() throws Exception {
        final Client client = start();
        // The backend was paused in setUp, so the item reads "Run backup now" once its status arrives.
        if (client.awaitState("shell=visible", ":true tray=").contains("pause=Pause backup:true")) {
            // The paused status can arrive between the look and the click; then the item already
            // reads "Run backup now", which the next wait checks either way.
            final String answer = client.ask("select Pause backup");
            // Any answer other than "selected" or "missing" fails here.
            if (!answer.equals("PROBE selected")) {
                assertEquals("PROBE missing", answer);
            }
        }
        client.awaitState("pause=Run backup now:true", "tray=Stashbox is paused");
        // With the backup running on an empty folder, the tray reaches up to date without any file
        // being read.
        assertEquals("PROBE selected", client.ask("select Run backup now"));
        client.awaitState("pause=Run backup now:true", "tray=Your backup is up to date");
        // Up to date, the item runs the backup again. With the client's own "Resuming" held up
        // behind other work, the backend's status still follows it, and the tray settles on it.
        assertEquals("PROBE busy", client.ask("busy 500"));
        assertEquals("PROBE selected", client.ask("select Run backup now"));
        // Gives both the delayed client status and the backend's own status time to arrive before
        // the settled text is read.
        Thread.sleep(3000);
        final String settled = client.awaitState("tray=");
        assertTrue(settled.endsWith("tray=Your backup is up to date"), settled);
        // "close" only hides the window; the process stays up, which is why the tray can open it
        // again.
        client.ask("close");
        client.awaitState("shell=hidden");
        assertEquals("PROBE selected", client.ask("select Open Stashbox"));
        client.awaitState("shell=visible");
        // A plain println, because the process exits and may never answer.
        client.in.println("select Close");
        assertEquals(0, client.exitCode());
    }

    @Test
    void secondStartBringsTheFirstToFrontAndExits() throws Exception {
        final Client first = start();
        first.awaitState("shell=visible", "tabs=Backup");
        first.ask("close");
        first.awaitState("shell=hidden");
        final Client second = start();
        // The second client exits with 0 on its own, before the first window is shown again.
        assertEquals(0, second.exitCode());
        // The line was already read into the queue before the exit, so await still finds it.
        second.await(l -> l.contains("Another instance is already connected"));
        // BackendClientTest shows that a refused second instance makes the first one receive a
        // RestoreWindowEvent, which brings its window back.
        first.awaitState("shell=visible");
    }

    @Test
    void shutdownEventShowsNoticeExitsAndRelaunchesOnRestart() throws Exception {
        final Client client = start();
        client.awaitState("shell=visible", "tabs=Backup");
        // Asks the probe for a shutdown event with the flag set to true, which the notice text
        // shows means a restart.
        client.in.println("shutdown true");
        client.await(l -> l.equals("PROBE notice Stashbox will now restart."));
        assertEquals(0, client.exitCode());
        ProcessHandle relaunched = null;
        // The first client has already exited, so any live process carrying the marker is the
        // relaunch; this looks for up to 50 × 100 ms = 5 s.
        for (int i = 0; i < 50 && relaunched == null; i++) {
            relaunched = withMarker().findFirst().orElse(null);
            Thread.sleep(100);
        }
        assertTrue(relaunched != null, "no relaunched client");
        // Killed here and awaited for up to 10 s so it does not outlive the test.
        relaunched.destroyForcibly();
        relaunched.onExit().get(10, TimeUnit.SECONDS);
    }

    @Test
    void noBackendShowsTheConnectErrorThenExits(@TempDir final Path empty) throws Exception {
        final Properties config = new Properties();
        // Takes a port that was free a moment ago and closes it, so nothing listens there.
        try (ServerSocket closed = new ServerSocket(0)) {
            config.setProperty("ClientBackendServicePort", Integer.toString(closed.getLocalPort()));
        }
        Files.createDirectories(empty.resolve("config"));
        // The client reads its backend port from config/config.xml in its working directory, which
        // points it at the closed port.
        try (var out = Files.newOutputStream(empty.resolve("config/config.xml"))) {
            config.storeToXML(out, null);
        }
        Files.createDirectories(empty.resolve("data"));
        // The copied key store takes the client past the log-in to the connect attempt that fails.
        Files.copy(FileUtil.getKeyStoreFile(), empty.resolve("data/keyStore.p12"));
        // Started in its own empty directory, not through start, so the shared backend stays out
        // of reach.
        final Client client = new Client(empty, ClientProbe.class.getName(), "StartMinimized");
        client.awaitState("dialog=Lanvavo error|Failed to connect with the Lanvavo background process.");
    }

    @Test
    void debugOpensTheLeakWindowListingResources() throws Exception {
        final Client client = start("Debug");
        client.awaitState("shell=visible", "tabs=Backup");
        // The probe answers this command with one line, which is consumed before the state is
        // read.
        client.ask("activate S-Leak");
        final String state = client.awaitState("shell=visible");
        // The leak count must be neither -1 nor 0, so the window must list at least one resource.
        assertTrue(!state.contains("leak=-1") && !state.contains("leak=0 "), state);
    }

    @Test
    void testInitRunsTheTestInitTask() throws Exception {
        // Passes once the TestInit task logs that it connected and asked for the status.
        start("TestInit").await(l -> l.contains("TestInit: backend connected and status requested"));
    }

    @Test
    void aFileCutShortWhenItsClientGoesIsReadAgainAfterTheNextStartAndRestoresWhole() throws Exception {
        final Path folder = Files.createDirectories(dir.resolve("cut"));
        // 6 << 20 = 6,291,456 random bytes from a fixed seed, compared byte for byte after the
        // restore.
        final byte[] bytes = new byte[6 << 20];
        new Random(7).nextBytes(bytes);
        Files.write(folder.resolve("data.bin"), bytes);
        final Client first = start();
        first.awaitState("shell=visible", "tabs=Backup");
        final EventBus bus = new EventBus();
        // Copy-on-write, because statuses may be added by another thread while waitUntil reads the
        // list.
        final List<SoftwareStatus> statuses = new CopyOnWriteArrayList<>();
        // Collects every backup status posted on this test's bus.
        bus.register(new Object() {
            @Subscribe
            public void onStatus(final BackupStatusEvent event) {
                statuses.add(event.getStatus());
            }
        });
        final BackendClient adder = connect(bus);
        final FilePath path = FilePathHelper.create(folder);
        // Run first, so the folder is scanned once, from the add.
        adder.runBackups();
        adder.addBackupPath(path);
        // The backend reads the file through the first client's file server at 1 MiB/s. Once that
        // client is gone it still gets what the socket buffers held (about 4 MB), not the 6 MiB.
        SwtTestSupport.waitUntil(() -> adder.getBackupProgress(path).getPercentFinished() > 0.05);
        first.process.destroyForcibly().waitFor();
        // Only statuses that arrive after the kill count, so an earlier PausedForBackupIsFinished
        // cannot end the wait.
        statuses.clear();
        SwtTestSupport.waitUntil(() -> statuses.contains(SoftwareStatus.PausedForBackupIsFinished));
        // Nothing of it is stored: the used space is that of the stored files.
        assertEquals(0, adder.fetchQuotaStatus().getUsedQuota());
        adder.disconnect();

        // The new client brings a new file server, so the backend can read the file again.
        start().awaitState("shell=visible", "tabs=Backup");
        final BackendClient client = connect(new EventBus());
        SwtTestSupport.waitUntil(() -> client.getBackupProgress(path).getStatus() == FileStatus.Uploaded);
        // A shell on the display of this JVM, needed only to host the TreeViewer that FileNode's
        // root takes.
        final Shell shell = new Shell(UiUtils.getDisplay());
        // Picks the root child whose label equals the folder's full path.
        final FileNode node = (FileNode) FileNode.createRoot(CacheBuilder.newBuilder().build(), new TreeViewer(shell)).getChildren().stream()
                .filter(child -> folder.toString().equals(((FileNode) child).getLabel())).findFirst().orElseThrow();
        final Path target = dir.resolve("restored");
        client.startRestore(node, target);
        SwtTestSupport.waitUntil(() -> client.getFileRestoreProgress(FilePathHelper.create(target)).getStatus() == FileStatus.Restored);
        // The restore recreates the folder by its name, so the file lands under restored/cut.
        assertArrayEquals(bytes, Files.readAllBytes(target.resolve("cut/data.bin")));
        shell.dispose();
        // Removed because the backend and its directory are shared with the tests that run later.
        client.removeBackupPath(path);
        client.disconnect();
    }

    @Test
    void balloonNotificationShowsOnTheTrayIcon() throws Exception {
        final Client client = start();
        client.awaitState("shell=visible", "tabs=Backup");
        client.ask("balloon Hello there");
        client.awaitState("balloon=Hello there");
    }
}
