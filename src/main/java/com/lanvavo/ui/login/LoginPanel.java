/*
 * Builds the login form: a header, email and password fields, a submit button, a status line with
 * a hidden help link, and a bottom row that a stack layout swaps between login options and terms
 * options. switchMode moves the panel between login and create-account modes by rewriting the
 * header and button text and storing the mode flag that submit reads. submit disables the actions,
 * shows a progress message and hands the field values to a LoginTask on a new thread. Failures
 * return through handleLoginError, which either resets the panel or shows an error with a help
 * link.
 */
package com.lanvavo.ui.login;

import com.lanvavo.protocol.CommonProtos.AutoFillSuggestionResponse;
import com.lanvavo.protocol.helpers.ProtocolBuffersHelper;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.AnalyticsTracker;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.layout.LayoutDataFactory;
import com.lanvavo.ui.layout.LayoutFactory;
import com.lanvavo.ui.tables.PanelComposite;
import com.lanvavo.ui.widgets.ColoredButton;
import com.lanvavo.ui.widgets.ColoredLabel;
import com.lanvavo.ui.widgets.MnemonicCanvas;
import com.lanvavo.util.StringUtils;
import com.github.segmentio.models.EventProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

class LoginPanel extends BasePanel {
    static final Logger LOG = LoggerFactory.getLogger(LoginPanel.class);
    final BackendClient backend;
    /**
     * Colour passed to the composites and widgets built here, so the form shares one background.
     */
    private final Color background;
    private final ColoredLabel headerLabel;
    /**
     * Stack layout of contentArea; its topControl decides whether loginOptions or termsOptions is
     * visible, and switchMode changes it.
     */
    private StackLayout contentLayout;
    private Composite contentArea;
    /**
     * Package-visible so that ShowLoginListener can pass it back to switchMode.
     */
    Composite loginOptions;
    private Composite termsOptions;
    /**
     * Package-visible together with passwordField so that UpdateSubmitStateTask can read both
     * texts.
     */
    Text emailField;
    Text passwordField;
    ColoredButton loginButton;
    private ColoredLabel statusLabel;
    private MnemonicCanvas helpLink;
    private MnemonicCanvas loginSwitchLink;
    private MnemonicCanvas createAccountLink;
    /**
     * Password taken from an autofill suggestion. While it is non-empty, the field shows a mask
     * instead, and submit passes this value to LoginTask alongside the typed text.
     */
    String savedPassword = null;
    /**
     * Mode flag written only by switchMode and read once at the start of submit.
     */
    private boolean creatingAccount = false;
    /**
     * Set to false by showPasswordMask and clearPasswordMask just before they change the password
     * text themselves; it starts as true.
     */
    boolean nextEditIsTyping = true;

    public LoginPanel(Composite composite, Color color, BackendClient backendClient) {
        super(composite, color);
        this.background = color;
        this.backend = backendClient;
        // All children hang off one PanelComposite that uses the main single-column grid, with 10
        // px between rows.
        Composite panel = new PanelComposite(this, color);
        panel.setLayout(this.createMainLayout());
        panel.setLayoutData(LayoutDataFactory.fillBoth());
        this.headerLabel = new ColoredLabel(panel, SWT.WRAP | SWT.CENTER, color);
        this.headerLabel.setFont(UiUtils.getLargeFont());
        this.headerLabel.setText("Log in");
        this.headerLabel.setLayoutData(LayoutDataFactory.fillHorizontal());
        this.headerLabel.pack();
        // Font metrics are measured once and reused so both text fields get the same width hint.
        FontMetrics fontMetrics = this.measureFont(panel);
        Composite formArea = new PanelComposite(panel, color);
        formArea.setLayout(LayoutFactory.gridLayout(15, 0, 0, 0, 0, 0));
        formArea.setLayoutData(LayoutDataFactory.fillHorizontal());
        this.buildForm(formArea, fontMetrics);
        // Zero margins let the swapped option rows sit flush with the rest of the form.
        this.contentLayout = new StackLayout();
        this.contentLayout.marginHeight = 0;
        this.contentLayout.marginWidth = 0;
        this.contentArea = new PanelComposite(panel, color);
        this.contentArea.setLayout(this.contentLayout);
        this.contentArea.setLayoutData(LayoutDataFactory.fillBoth());
        this.loginOptions = this.createLoginOptions(this.contentArea);
        this.termsOptions = this.createTermsOptions(this.contentArea);
        // Starts in login mode, which matches the initial "Log in" header and the false
        // creatingAccount flag.
        this.contentLayout.topControl = this.loginOptions;
        this.pack();
        this.layout(true, true);
    }
    @Override
    public void activate() {
        // Listeners and the default button are attached here rather than in the constructor. Each
        // call adds another pair of modify listeners to the two fields.
        super.activate();
        // Computes the initial enabled state of the button asynchronously, so a prefilled email
        // with an empty password leaves it disabled.
        this.updateSubmitState();
        this.emailField.addModifyListener(new TypingStartListener(this, "Start writing e-mail"));
        this.passwordField.addModifyListener(new TypingStartListener(this, "Start writing password"));
        // Making loginButton the default button lets Enter in the shell select it, which reaches
        // submit through SubmitListener.
        this.getShell().setDefaultButton(this.loginButton);
    }
    private ColoredButton createSubmitButton(Composite composite, final String text) {
        ColoredButton button = new ColoredButton(composite, SWT.NONE, this.background);
        button.setText(text);
        button.setFont(UiUtils.getDefaultFont());
        button.setLayoutData(LayoutDataFactory.fillHorizontal());
        button.addSelectionListener(new SubmitListener(this));
        return button;
    }
    final void submit() {
        // Actions stay disabled until setActionsEnabled(true) runs, which reset and ShowErrorTask
        // do; this keeps the mode links from changing mode mid-request.
        this.setActionsEnabled(false);
        // Values are copied into locals on the UI thread first, because SWT widgets cannot be read
        // from the new thread that does the work.
        final String savedPass = this.savedPassword;
        final String email = this.emailField.getText();
        final String password = this.passwordField.getText();
        final boolean createAccount = this.creatingAccount;
        String passwordRepeated = password;
        // The progress text follows the mode captured above, not any later switch.
        if (createAccount) {
            this.showProgress("Creating your account...");
        } else {
            this.showProgress("Creating secure login...");
        }
        new Thread(new LoginTask(this, email, createAccount, savedPass, password, passwordRepeated)).start();
    }
    final boolean hasSavedPassword() {
        // True only for a non-empty saved password; PasswordFocusListener checks this before
        // swapping the mask.
        return !StringUtils.isEmpty(this.savedPassword);
    }
    void handleLoginError(final String message) {
        // An empty message flags errorShown and resets the status asynchronously. Any other
        // message is shown with the help link through UiUtils.runSync.
        if (StringUtils.isEmpty(message)) {
            this.errorShown = true;
            UiUtils.runAsync(new ResetPanelTask(this));
        } else {
            UiUtils.runSync(new ShowErrorTask(this, message));
        }
    }
    private void buildForm(Composite composite, FontMetrics fontMetrics) {
        // Children are laid out in creation order: the email row, the password row, the centred
        // button row, then the status area below them.
        this.emailField = this.createEmailField(composite, fontMetrics);
        this.passwordField = this.createPasswordField(composite, fontMetrics);
        final Composite buttonRow = new PanelComposite(composite, this.background);
        buttonRow.setLayout(LayoutFactory.gridLayout(0, 15, 15));
        buttonRow.setLayoutData(LayoutDataFactory.centerHorizontal());
        this.loginButton = this.createSubmitButton(buttonRow, "Log in");
        this.createStatusArea(composite);
    }
    private void setFieldWidth(FontMetrics fontMetrics, GridData gridData) {
        // The width hint is 39 average characters; for example, a 7 px average width gives a 273
        // px field.
        gridData.widthHint = fontMetrics.getAverageCharWidth() * 39;
    }
    private FontMetrics measureFont(Composite composite) {
        // The GC is opened only to read the font metrics and is disposed at once, because a GC
        // holds a native resource; the returned FontMetrics is used after that.
        final GC gc = new GC(composite);
        final FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();
        return fontMetrics;
    }
    private Composite createFieldRow(Composite composite) {
        final Composite fieldRow = new PanelComposite(composite, this.background);
        fieldRow.setLayout(LayoutFactory.gridLayout(0, 5, 0, 10));
        return fieldRow;
    }
    private Text createEmailField(Composite composite, FontMetrics fontMetrics) {
        final Composite fieldRow = this.createFieldRow(composite);
        fieldRow.setLayoutData(LayoutDataFactory.fillHorizontal());
        final Text text = new Text(fieldRow, SWT.BORDER);
        final String storedEmail = StringUtils.getStoredEmail();
        // The stored email is prefilled only if it contains '@'; otherwise the field stays empty
        // and shows the "Email" placeholder.
        if (storedEmail.contains("@")) {
            text.setText(storedEmail);
        }
        text.setFont(UiUtils.getDefaultFont());
        text.setMessage("Email");
        text.setToolTipText("Email");
        // Horizontal alignment SWT.FILL stretches the field across its row.
        final GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        text.setLayoutData(gridData);
        this.setFieldWidth(fontMetrics, gridData);
        return text;
    }
    private Text createPasswordField(Composite composite, FontMetrics fontMetrics) {
        final Composite fieldRow = this.createFieldRow(composite);
        fieldRow.setLayoutData(LayoutDataFactory.fillHorizontal());
        // SWT.PASSWORD hides the typed characters. The focus listener swaps the saved-password
        // mask in and out.
        final Text text = new Text(fieldRow, SWT.BORDER | SWT.PASSWORD);
        text.setMessage("Password");
        text.setToolTipText("Password");
        text.setFont(UiUtils.getDefaultFont());
        text.addFocusListener(new PasswordFocusListener(this));
        final GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        text.setLayoutData(gridData);
        this.setFieldWidth(fontMetrics, gridData);
        return text;
    }
    private Composite createLoginOptions(Composite composite) {
        final Composite options = new PanelComposite(composite, this.background);
        // Two-column row: the left link keeps its natural width, and the right link grabs the
        // extra space so it sits at the right edge.
        options.setLayout(LayoutFactory.gridLayout(2, false, 0, 0));
        options.setLayoutData(LayoutDataFactory.fillBottom());
        // createLink gives the link a centring GridData, which the next line replaces with
        // left/bottom alignment.
        final MnemonicCanvas link = this.createLink(options, SWT.LEFT, "Forgot password?", "https://storage.example/me/forgotpassword");
        link.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, true));
        link.setFont(UiUtils.getNormalFont());
        // Kept in a field so that setActionsEnabled can disable this link during a submit.
        this.createAccountLink = this.createLinkButton(options, SWT.RIGHT, "Create account", new CreateAccountListener(this));
        this.createAccountLink.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, true));
        this.createAccountLink.setFont(UiUtils.getNormalFont());
        return options;
    }
    void showCreateAccountMode() {
        // Reached from CreateAccountListener and from applySuggestion when the suggested user does
        // not exist.
        this.switchMode(this.termsOptions, "Create account", true);
    }
    private Composite createTermsOptions(Composite composite) {
        final Composite options = new PanelComposite(composite, this.background);
        options.setLayout(LayoutFactory.gridLayout(2, false, 0, 0));
        options.setLayoutData(LayoutDataFactory.fillBottom());
        final MnemonicCanvas link = this.createLink(options, SWT.LEFT, "Read our terms", "https://storage.example/terms");
        link.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, true));
        link.setFont(UiUtils.getNormalFont());
        // Kept in a field, like createAccountLink, so that it is disabled while a submit is
        // running.
        this.loginSwitchLink = this.createLinkButton(options, SWT.RIGHT, "Log in", new ShowLoginListener(this));
        this.loginSwitchLink.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, true));
        this.loginSwitchLink.setFont(UiUtils.getNormalFont());
        return options;
    }
    private MnemonicCanvas createLinkButton(Composite composite, final int style, final String text, final SelectionListener selectionListener) {
        final Color linkColor = UiUtils.getDarkBlue();
        final MnemonicCanvas mnemonicCanvas = new MnemonicCanvas(composite, style);
        // The default centring layout data is overwritten by the callers that need a different
        // alignment.
        mnemonicCanvas.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
        // The same dark blue is used for the normal foreground, the hover foreground and the hover
        // underline.
        mnemonicCanvas.setForeground(linkColor);
        mnemonicCanvas.setBackground(this.background);
        mnemonicCanvas.setHoverForeground(linkColor);
        mnemonicCanvas.setHoverUnderline(linkColor);
        mnemonicCanvas.setText(text);
        mnemonicCanvas.addSelectionListener(selectionListener);
        return mnemonicCanvas;
    }
    private MnemonicCanvas createLink(Composite composite, final int style, final String text, final String url) {
        return this.createLinkButton(composite, style, text, new OpenUrlListener(this, url));
    }
    void setControlEnabled(Control control, final boolean enabled) {
        // Touch input is switched together with normal enablement, so a disabled control ignores
        // both.
        control.setEnabled(enabled);
        control.setTouchEnabled(enabled);
    }
    private GridLayout createMainLayout() {
        // A default GridLayout has one column, so each child of the main panel takes its own row.
        final GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 1;
        gridLayout.marginHeight = 0;
        return gridLayout;
    }
    void switchMode(final Composite topControl, final String text, final boolean creatingAccount) {
        // The header and the button get the same text, for example "Create account" in both.
        this.headerLabel.setText(text);
        this.loginButton.setText(text);
        this.contentLayout.topControl = topControl;
        // A full relayout is needed for the stack layout to show the new topControl.
        this.layout(true, true);
        this.creatingAccount = creatingAccount;
    }
    final void showErrorWithHelp(final String message) {
        // Unlike showProgress, this makes the "Get help" link visible beside the message.
        this.setStatus(message, true);
    }
    private void showProgress(final String message) {
        this.setStatus(message, false);
    }
    private void setStatus(final String text, final boolean visible) {
        // The second argument only controls the help link. The relayout is needed because the
        // label text and the link visibility both change the row size.
        this.statusLabel.setText(text);
        this.helpLink.setVisible(visible);
        this.layout(true, true);
    }
    /**
     * After a failure without a message: clears the status and re-enables the actions.
     */
    void reset() {
        // The empty text and the hidden help link return the status area to its state at
        // construction.
        this.setStatus("", false);
        this.setActionsEnabled(true);
    }
    private void createStatusArea(Composite composite) {
        final Composite statusArea = new PanelComposite(composite, this.background);
        statusArea.setLayout(LayoutFactory.gridLayout(10, 0, 0, 0, 0, 15));
        statusArea.setLayoutData(LayoutDataFactory.centerHorizontal());
        this.statusLabel = new ColoredLabel(statusArea, SWT.WRAP, this.background);
        this.statusLabel.setFont(UiUtils.getSmallFont());
        this.helpLink = this.createLink(statusArea, SWT.CENTER | SWT.NO_FOCUS, "Get help", "http://support.storage.example");
        this.helpLink.setFont(UiUtils.getNormalFont());
        // The help link starts hidden and appears only through showErrorWithHelp.
        this.helpLink.setVisible(false);
    }
    private void useSavedPassword(final String savedPassword) {
        // The mask is written before savedPassword is stored.
        this.showPasswordMask();
        this.savedPassword = savedPassword;
    }
    // Shows a mask in the password field while a saved password is in use.
    final void showPasswordMask() {
        // The flag is cleared before setText because SWT fires the field's modify listeners during
        // setText.
        this.nextEditIsTyping = false;
        this.setPassword(LoginTask.PASSWORD_MASK);
    }
    final void clearPasswordMask() {
        // The field is emptied on focus so the user can type, while savedPassword stays set.
        this.nextEditIsTyping = false;
        this.setPassword("");
    }
    private void setEmail(final String text) {
        this.emailField.setText(text);
    }
    public void applySuggestion(final String email, final String savedPassword, final AutoFillSuggestionResponse autoFillSuggestionResponse) {
        // Two cases. If both email and saved password are non-empty, the email is filled and the
        // password masked. Otherwise, a non-empty suggestion is tracked, its email filled, and
        // create-account mode shown when getUserExists is false. If neither applies, the form is
        // left unchanged.
        if (!StringUtils.isEmpty(email) && !StringUtils.isEmpty(savedPassword)) {
            this.setEmail(email);
            this.useSavedPassword(savedPassword);
        } else if (!ProtocolBuffersHelper.isNullOrEmpty(autoFillSuggestionResponse)) {
            final EventProperties eventProperties = new EventProperties();
            eventProperties.put("Email", autoFillSuggestionResponse.getSuggestedEmail());
            eventProperties.put("User exists", autoFillSuggestionResponse.getUserExists());
            AnalyticsTracker.track("Suggesting e-mail", eventProperties);
            this.setEmail(autoFillSuggestionResponse.getSuggestedEmail());
            if (!autoFillSuggestionResponse.getUserExists()) {
                this.showCreateAccountMode();
            }
        }
    }
    final void updateSubmitState() {
        // Posted asynchronously to the UI thread; UpdateSubmitStateTask enables the button only
        // when both fields have text.
        UiUtils.runAsync(new UpdateSubmitStateTask(this));
    }
    private void setPassword(final String text) {
        this.passwordField.setText(text);
    }
    void setActionsEnabled(final boolean enabled) {
        // Only the button and the two mode links change state; the text fields stay editable
        // during a submit.
        this.setControlEnabled(this.loginButton, enabled);
        this.setControlEnabled(this.loginSwitchLink, enabled);
        this.setControlEnabled(this.createAccountLink, enabled);
    }
}
