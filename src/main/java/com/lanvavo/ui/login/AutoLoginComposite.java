package com.lanvavo.ui.login;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.lanvavo.config.ConfigStore;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.CommonProtos.AutoFillSuggestionRequest;
import com.lanvavo.protocol.CommonProtos.AutoFillSuggestionResponse;
import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.layout.LayoutDataFactory;
import com.lanvavo.ui.layout.LayoutFactory;
import com.lanvavo.ui.tables.PageSwitcher;
import com.lanvavo.ui.tables.PanelComposite;
import com.lanvavo.ui.views.login.validation.MessageValidator;
import com.lanvavo.ui.widgets.ColoredLabel;
import com.lanvavo.ui.widgets.MnemonicCanvas;
import com.lanvavo.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Website auto-login page. A local socket.io server takes messages from the account website
 * (see MessageValidator). A message with a token logs in after a countdown the user can cancel;
 * a message with an e-mail only asks the backend for a suggestion for the log-in form.
 */
class AutoLoginComposite extends BasePanel {
    static final Logger LOG = LoggerFactory.getLogger(AutoLoginComposite.class);
    /** ConfigStore key of the local socket.io port; without it the server is not started. */
    static final String PORT_KEY = "WebsiteLoginSocketPort";
    /** socket.io event the website emits, with the message text as its argument. */
    static final String EVENT = "login";
    static final String WEBSITE = "https://storage.example";
    static final int COUNTDOWN_SECONDS = 5;
    final BackendClient backend;
    final LoginPanel loginPanel;
    private final PageSwitcher<?> pages;
    final PaneStack container;
    final Composite loginPane;
    final Composite countdownPane;
    final Label startingLabel;
    final Label usernameLabel;
    final Label countdownLabel;
    final Control progressBar;
    SocketIOServer socketServer;
    /** E-mail and token of the running attempt; token is null while none runs. */
    volatile String email;
    volatile String token;
    private volatile boolean cancelled = false;

    AutoLoginComposite(PageSwitcher<?> pages, Color color, BackendClient backend, LoginPanel loginPanel, ConfigStore config) {
        super(pages, color);
        this.pages = pages;
        this.backend = backend;
        this.loginPanel = loginPanel;
        this.container = new PaneStack(this, color);
        this.container.setLayoutData(LayoutDataFactory.fillBoth());

        this.loginPane = new PanelComposite(this.container, color);
        this.loginPane.setLayout(LayoutFactory.createSpacedGrid(0, 60, 20));
        this.startingLabel = new ColoredLabel(this.loginPane, SWT.WRAP | SWT.CENTER, color);
        this.startingLabel.setFont(UiUtils.getMediumFont());
        this.startingLabel.setText("Starting...");
        this.startingLabel.setLayoutData(LayoutDataFactory.fillHorizontal());
        this.progressBar = new ProgressBar(this.loginPane, SWT.INDETERMINATE);
        this.progressBar.setLayoutData(LayoutDataFactory.fillHorizontal());

        this.countdownPane = new PanelComposite(this.container, color);
        this.countdownPane.setLayout(LayoutFactory.createSpacedGrid(0, 40, 10));
        this.createLabel(this.countdownPane, "Logging in automatically as", UiUtils.getNormalFont(), color);
        this.usernameLabel = this.createLabel(this.countdownPane, "", UiUtils.getBoldFont(), color);
        this.countdownLabel = this.createLabel(this.countdownPane, "", UiUtils.getHugeFont(), color);
        MnemonicCanvas cancelLink = new MnemonicCanvas(this.countdownPane, SWT.CENTER);
        cancelLink.setLayoutData(LayoutDataFactory.centerHorizontal());
        cancelLink.setForeground(UiUtils.getDarkBlue());
        cancelLink.setBackground(color);
        cancelLink.setHoverForeground(UiUtils.getDarkBlue());
        cancelLink.setHoverUnderline(UiUtils.getDarkBlue());
        cancelLink.setFont(UiUtils.getNormalFont());
        cancelLink.setText("Cancel");
        cancelLink.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> this.cancel()));
        this.container.showPane(this.loginPane);

        this.startSocketServer(config);
        this.addDisposeListener(e -> {
            if (this.socketServer != null) {
                OneTimeThreadPoolExecutor.getInstance().execute(new StopSocketTask(this));
            }
        });
    }
    private Label createLabel(Composite parent, String text, Font font, Color color) {
        Label label = new ColoredLabel(parent, SWT.CENTER, color);
        label.setFont(font);
        label.setText(text);
        label.setLayoutData(LayoutDataFactory.fillHorizontal());
        return label;
    }
    /**
     * Starts the socket.io server on 127.0.0.1 at the configured port. A missing or bad port, or a
     * port in use, leaves website log-in off; the log-in form works either way.
     */
    private void startSocketServer(ConfigStore config) {
        try {
            config.load();
            String port = config.getProperty(PORT_KEY);
            if (StringUtils.isNullOrEmpty(port)) {
                LOG.info("No website login port configured", CommonProtos.LogType.UI, CommonProtos.LogSubType.Init);
                return;
            }
            Configuration configuration = new Configuration();
            configuration.setHostname("127.0.0.1");
            configuration.setPort(Integer.parseInt(port.trim()));
            configuration.setOrigin(WEBSITE);
            // Connections closed by the last run linger in TIME_WAIT; the port must be reusable
            // when the client restarts.
            configuration.getSocketConfig().setReuseAddress(true);
            SocketIOServer server = new SocketIOServer(configuration);
            server.addEventListener(EVENT, String.class, new SocketMessageListener(this));
            server.start();
            this.socketServer = server;
        } catch (Exception e) {
            LOG.error("Could not start the website login socket", CommonProtos.LogType.UI, CommonProtos.LogSubType.Init, e);
        }
    }
    /**
     * Handles website messages (message to its source). Runs on a pool thread. The first message
     * with a token starts an auto-login; otherwise the e-mails found, counted over the messages,
     * go to the backend for a suggestion that fills the log-in form.
     */
    void handleWebsiteMessages(Map<String, String> messages, String source) {
        Map<String, Long> counts = new LinkedHashMap<>();
        for (String message : messages.keySet()) {
            Map<String, String> values = MessageValidator.parse(message);
            if (values == null) {
                LOG.warn("Invalid login message", CommonProtos.LogType.UI, CommonProtos.LogSubType.Invalid, source);
                continue;
            }
            String messageEmail = values.get(MessageValidator.EMAIL);
            if (values.containsKey(MessageValidator.TOKEN)) {
                this.startAutoLogin(messageEmail, values.get(MessageValidator.TOKEN));
                return;
            }
            counts.merge(messageEmail, 1L, Long::sum);
        }
        if (counts.isEmpty()) {
            return;
        }
        AutoFillSuggestionRequest.Builder request = AutoFillSuggestionRequest.newBuilder();
        for (Map.Entry<String, Long> entry : counts.entrySet()) {
            request.addEmails(CommonProtos.EmailAndCount.newBuilder().setEmail(entry.getKey()).setCount(entry.getValue()));
        }
        try {
            final AutoFillSuggestionResponse response = this.backend.getAutoFillSuggestion(request.build());
            UiUtils.runAsync(() -> this.loginPanel.applySuggestion(null, null, response));
        } catch (RuntimeException e) {
            LOG.error("E-mail suggestion failed", CommonProtos.LogType.UI, CommonProtos.LogSubType.Request, e);
        }
    }
    /**
     * Shows this page and runs the countdown and log-in on the calling thread, so messages that
     * arrive meanwhile wait. Ignored while an attempt runs.
     */
    private void startAutoLogin(String email, String token) {
        if (this.token != null) {
            return;
        }
        this.email = email;
        this.token = token;
        this.cancelled = false;
        UiUtils.runSync(() -> this.pages.showPage(this));
        new LoginAttemptTask(this, UiUtils.getDisplay()).run();
    }
    /**
     * Counts down, showing the user and the seconds left. Returns true if the user cancelled.
     */
    boolean waitForUserCancel(Display display, String username) {
        for (int seconds = COUNTDOWN_SECONDS; seconds > 0 && !this.cancelled; seconds--) {
            display.asyncExec(new UpdateCountdownTask(this, username, seconds));
            StringUtils.sleep(1000L);
        }
        return this.cancelled;
    }
    /**
     * The user's name as shown on the page: the e-mail the website sent.
     */
    String getEmail() {
        return this.email;
    }
    /**
     * Cancel link: stops the countdown and returns to the log-in form with the e-mail filled in.
     */
    void cancel() {
        this.cancelled = true;
        this.showLoginForm();
    }
    /**
     * Back to the log-in form (UI thread), with the attempt's e-mail filled in; a later message
     * may start a new attempt.
     */
    void showLoginForm() {
        this.pages.showPage(this.loginPanel);
        if (this.email != null) {
            this.loginPanel.emailField.setText(this.email);
        }
        this.container.showPane(this.loginPane);
        this.token = null;
    }
}
