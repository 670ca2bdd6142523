/*
 * Runs the getting-started wizard, a DraggableWindow holding a LoginPanel and an
 * AutoLoginComposite, against a StandInBackend, with the BackendClient taken from
 * AppInjectorHolder's injector. startStandIn registers one account, keeps its token and deletes
 * the key store, so every test begins with no saved login. closeWizard pumps pending events,
 * disposes any open wizard and deletes the key store again. Each test opens a fresh wizard through
 * open and drives it with synthesized SWT events, while pump and waitUntil run the event loop on
 * the test thread; the tests run in @Order.
 */
package com.lanvavo.ui.login;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvavo.files.FileUtil;
import com.lanvavo.filesystem.PlatformPaths;
import com.lanvavo.inject.AppInjectorHolder;
import com.lanvavo.protocol.CommonProtos.NewUserResultCode;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.widgets.MnemonicCanvas;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.StandInBackend;

/** The getting-started wizard against the stand-in backend, one test per job. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WizardTest {
    /**
     * Registered in startStandIn, so this account is known to the backend in every test.
     */
    static final String USER = "known@stash.example";
    static final String PASSWORD = "correct horse";
    static Display display;
    static BackendClient backend;
    /**
     * The account's authentication token, used as the valid token in the website-socket test.
     */
    static String token;
    DraggableWindow wizard;
    LoginPanel login;
    AutoLoginComposite autoLogin;

    @BeforeAll
    static void startStandIn() throws Exception {
        StandInBackend.start(Files.createTempDirectory("wizard"));
        display = UiUtils.getDisplay();
        backend = AppInjectorHolder.getInjector().getInstance(BackendClient.class);
        assertEquals(NewUserResultCode.Successful, backend.loginOrRegisterUser(USER, PASSWORD, PASSWORD, true, true, "").getCode());
        token = backend.getUserAuthenticationToken();
        // Files.delete throws if the file is absent, so registering must have written it; removing
        // it means the wizard finds no saved login.
        Files.delete(FileUtil.getKeyStoreFile());
    }

    @AfterEach
    void closeWizard() throws Exception {
        if (wizard != null && !wizard.shell.isDisposed()) {
            // Lets pending events run before the shell goes away.
            pump(300);
            wizard.shell.dispose();
        }
        // deleteIfExists, since only some tests log in.
        Files.deleteIfExists(FileUtil.getKeyStoreFile());
    }

    @Test
    @Order(1)
    void opensBorderlessLoginFormThatFollowsADrag() {
        open();
        assertTrue(wizard.shell.isVisible());
        // NO_TRIM in the style means a borderless window.
        assertNotEquals(0, wizard.shell.getStyle() & SWT.NO_TRIM);
        assertTrue(login.isVisible());
        assertEquals("Log in", login.loginButton.getText());
        Point start = wizard.shell.getLocation();
        // Pressing at (3,3) and moving to (53,33) should move the shell by (50,30); the move to
        // (90,90) after release must not move it further.
        drag(SWT.MouseDown, 3, 3);
        drag(SWT.MouseMove, 53, 33);
        drag(SWT.MouseUp, 53, 33);
        drag(SWT.MouseMove, 90, 90);
        assertEquals(new Point(start.x + 50, start.y + 30), wizard.shell.getLocation());
    }

    @Test
    @Order(2)
    void logInWithKnownAccountWritesKeyStoreAndClosesWizard() {
        open();
        login.emailField.setText(USER);
        login.passwordField.setText(PASSWORD);
        click(login.loginButton);
        // Checked right after the click, before any event is pumped, so the progress text and the
        // disabled button must appear at once.
        assertTrue(showsText(login, "Creating secure login..."));
        assertFalse(login.loginButton.isEnabled());
        waitUntil(wizard.shell::isDisposed);
        assertTrue(FileUtil.keyStoreExists());

        // A second wizard fills in the e-mail of the saved login.
        open();
        assertEquals(USER, login.emailField.getText());
    }

    @Test
    @Order(3)
    void wrongPasswordShowsBackendMessageWithHelpAndEmptyFieldDisablesSubmit() {
        open();
        login.emailField.setText(USER);
        login.passwordField.setText("");
        // The submit button follows the fields: disabled with an empty password, enabled once it
        // has text.
        waitUntil(() -> !login.loginButton.isEnabled());
        login.passwordField.setText("wrong password");
        waitUntil(login.loginButton::isEnabled);
        click(login.loginButton);
        waitUntil(() -> showsText(login, "Wrong e-mail or password."));
        // After the backend's error the help link shows, the button is usable again, and nothing
        // is saved.
        assertTrue(link(OpenUrlListener.class, "http://support.storage.example").isVisible());
        assertTrue(login.loginButton.isEnabled());
        assertFalse(FileUtil.keyStoreExists());
    }

    @Test
    @Order(4)
    void createAccountModeRejectsExistingEmailThenCreatesAndLogsIn() {
        open();
        // The link whose listener is a CreateAccountListener switches the form to account
        // creation, which also shows the terms link.
        click(link(CreateAccountListener.class, null));
        assertEquals("Create account", login.loginButton.getText());
        assertTrue(link(OpenUrlListener.class, "https://storage.example/terms").isVisible());
        login.emailField.setText(USER);
        login.passwordField.setText("another password");
        click(login.loginButton);
        assertTrue(showsText(login, "Creating your account..."));
        // The first attempt reuses the known e-mail and is refused; changing only the e-mail lets
        // the second attempt create the account and close the wizard.
        waitUntil(() -> showsText(login, "An account with this e-mail already exists. Please log in."));
        login.emailField.setText("fresh@stash.example");
        click(login.loginButton);
        waitUntil(wizard.shell::isDisposed);
        assertTrue(FileUtil.keyStoreExists());
    }

    @Test
    @Order(5)
    void websiteEmailIsSuggestedAndUnknownUserSwitchesToCreateAccount() {
        open();
        // Feeds a website message that carries only an e-mail, on its own thread.
        new Thread(new WebsiteSocketTask(new SocketMessageListener(autoLogin), "email=someone.new@stash.example")).start();
        waitUntil(() -> "someone.new@stash.example".equals(login.emailField.getText()));
        // The address is unknown to the backend, so the form switches to account creation.
        assertEquals("Create account", login.loginButton.getText());
    }

    @Test
    @Order(6)
    void websiteSocketMessageCountsDownCancelsAndLogsInWithToken() throws Exception {
        int port;
        // Binding port 0 picks a free port, which is released at once and written into the config
        // file before the wizard opens, so the polls below reach the wizard there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path config = PlatformPaths.getInstance().getConfigFile();
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(config)) {
            properties.loadFromXML(in);
        }
        properties.setProperty(AutoLoginComposite.PORT_KEY, Integer.toString(port));
        try (OutputStream out = Files.newOutputStream(config)) {
            properties.storeToXML(out, null);
        }
        open();
        // The first GET, without a sid, is the engine.io handshake, whose reply carries the
        // session id in a JSON sid field.
        String sid = poll(port, "GET", null, null);
        Matcher matcher = Pattern.compile("\"sid\":\"([^\"]+)\"").matcher(sid);
        assertTrue(matcher.find(), sid);
        sid = matcher.group(1);

        emit(port, sid, "email=" + USER + "; token=bad token");
        // A bad token is ignored: after 700 ms the auto-login panel is still hidden.
        pump(700);
        assertFalse(autoLogin.isVisible());

        emit(port, sid, "email=" + USER + "; token=" + token);
        waitUntil(() -> autoLogin.isVisible() && USER.equals(autoLogin.usernameLabel.getText()));
        // The countdown shows a single digit from 1 to 5 while it runs.
        assertTrue(autoLogin.countdownLabel.getText().matches("[1-5]"));
        autoLogin.cancel();
        waitUntil(() -> login.isVisible());
        assertEquals(USER, login.emailField.getText());
        // 1.5 s after cancelling, there is still no key store.
        pump(1500);
        assertFalse(FileUtil.keyStoreExists());

        // A new message after cancelling starts over and, left to count down, logs in.
        emit(port, sid, "email=" + USER + "; token=" + token);
        waitUntil(wizard.shell::isDisposed);
        assertTrue(FileUtil.keyStoreExists());
    }

    @Test
    @Order(8)
    void forgotPasswordAndTermsLinksOpenTheirPages() throws Exception {
        // The gnome-open shim records each opened URL, one per line.
        String bin = System.getProperty("test.bin.dir");
        Assumptions.assumeTrue(bin != null, "needs the gnome-open shim on PATH (surefire config)");
        Path opened = Paths.get(bin, "opened.txt");
        Files.createDirectories(opened.getParent());
        Files.deleteIfExists(opened);
        Path shim = Paths.get(bin, "gnome-open");
        Files.writeString(shim, "#!/bin/sh\necho \"$1\" >> '" + opened + "'\n");
        shim.toFile().setExecutable(true);
        open();
        click(link(OpenUrlListener.class, "https://storage.example/me/forgotpassword"));
        click(link(OpenUrlListener.class, "https://storage.example/terms"));
        // Waits for both lines, which must be in click order.
        waitUntil(() -> lines(opened).size() == 2);
        assertEquals(List.of("https://storage.example/me/forgotpassword", "https://storage.example/terms"), lines(opened));
    }

    /** Last: ends in UiUtils.shutdown, which disposes the UI. */
    @Test
    @Order(99)
    void closingBeforeSetUpEndsTheProgram() {
        open();
        // Holds the exit code; -1 means exit was never called.
        int[] status = {-1};
        try {
            // The manager allows every permission but stops System.exit: it records the code and
            // throws, so the JVM keeps running.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }
                @Override
                public void checkExit(int code) {
                    status[0] = code;
                    throw new SecurityException("exit " + code);
                }
            });
        } catch (UnsupportedOperationException e) {
            // Recent JVMs refuse to install a security manager by default by throwing
            // UnsupportedOperationException, so the test is skipped there.
            Assumptions.abort("no security manager on this JVM");
        }
        try {
            // Closing the wizard before set-up finishes calls System.exit, and its
            // SecurityException comes back out of close.
            assertThrows(SecurityException.class, wizard.shell::close);
        } finally {
            // Removed even on failure so that later code can exit normally.
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
    }

    private void open() {
        // A new DraggableWindow from the injector each time, so every test starts from a fresh
        // form.
        wizard = AppInjectorHolder.getInjector().getInstance(DraggableWindow.class);
        wizard.open();
        login = find(wizard.shell, LoginPanel.class);
        autoLogin = find(wizard.shell, AutoLoginComposite.class);
        pump(300);
    }

    /**
     * Depth-first search that returns the first match in child order, or null.
     */
    private static <T> T find(Control root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The login panel's link whose selection listener has the given type (and URL). */
    private MnemonicCanvas link(Class<?> listenerType, String url) {
        MnemonicCanvas[] result = {null};
        visit(login, control -> {
            if (control instanceof MnemonicCanvas) {
                for (Listener listener : control.getListeners(SWT.Selection)) {
                    // Typed SWT listeners are wrapped in TypedListener, so the wrapped listener is
                    // the one checked.
                    Object typed = listener instanceof TypedListener ? ((TypedListener) listener).getEventListener() : listener;
                    // The URL is read only for the OpenUrlListener type, the only type asked for
                    // with one; if several links match, the last one visited wins.
                    if (listenerType.isInstance(typed) && (url == null || url.equals(((OpenUrlListener) typed).url))) {
                        result[0] = (MnemonicCanvas) control;
                    }
                }
            }
        });
        assertNotNull(result[0], listenerType.getSimpleName() + " " + url);
        return result[0];
    }

    private static boolean showsText(Composite root, String text) {
        boolean[] found = {false};
        // The |= keeps the flag set once any Label matches.
        visit(root, control -> found[0] |= control instanceof Label && text.equals(((Label) control).getText()));
        return found[0];
    }

    private static void visit(Control control, java.util.function.Consumer<Control> visitor) {
        visitor.accept(control);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                visit(child, visitor);
            }
        }
    }

    private void drag(int type, int x, int y) {
        Event event = new Event();
        event.x = x;
        event.y = y;
        wizard.shell.notifyListeners(type, event);
    }

    private static void click(Control control) {
        // Sends Selection straight to the control, with no real mouse input.
        control.notifyListeners(SWT.Selection, new Event());
    }

    private static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Sleeps 5 ms only when no event was waiting, so queued events run back to back.
            if (!display.readAndDispatch()) {
                sleep();
            }
        }
    }

    private static void waitUntil(BooleanSupplier condition) {
        // Fails with "timed out" after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                sleep();
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> lines(Path file) {
        try {
            // An absent file reads as no lines, so polling can start before the shim has written
            // anything.
            return Files.exists(file) ? Files.readAllLines(file) : List.of();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** socket.io v2 over HTTP long-polling (engine.io 3, text framing): emits the login event. */
    private static void emit(int port, String sid, String message) throws Exception {
        // In the packet, 4 marks an engine.io message and 2 a socket.io event, followed by the
        // JSON array of event name and message; the payload is prefixed with its length in
        // characters and a colon.
        String packet = "42[\"" + AutoLoginComposite.EVENT + "\",\"" + message + "\"]";
        poll(port, "POST", sid, packet.length() + ":" + packet);
    }

    private static String poll(int port, String method, String sid, String body) throws Exception {
        // EIO=3 and transport=polling select engine.io 3 long-polling, and b64=1 asks for text
        // framing; the sid is left off for the handshake.
        String query = "EIO=3&transport=polling&b64=1" + (sid == null ? "" : "&sid=" + sid);
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/socket.io/?" + query).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 fails the test.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
