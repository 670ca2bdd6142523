package com.lanvavo.ui.login;

import com.google.inject.Inject;
import com.lanvavo.config.ConfigStore;
import com.lanvavo.files.FileUtil;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.dialog2.AbstractDialog;
import com.lanvavo.ui.layout.LayoutDataFactory;
import com.lanvavo.ui.tables.ListenerPanel;
import com.lanvavo.ui.tables.PageSwitcher;
import com.lanvavo.ui.widgets.MnemonicCanvas;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The getting-started wizard: a borderless window, moved by dragging its frame, with the log-in
 * form and the website auto-login page. Closing it before a key store exists ends the program.
 */
public class DraggableWindow extends AbstractDialog {
    private final BackendClient backend;
    private final ConfigStore config;

    @Inject
    public DraggableWindow(BackendClient backend, ConfigStore config) {
        super(SWT.NO_TRIM, 420, 470, UiUtils.getDefaultColor());
        this.backend = backend;
        this.config = config;
        WindowDragListener dragListener = new WindowDragListener(this);
        for (Composite target : new Composite[] {this.shell, this.content}) {
            target.addListener(SWT.MouseDown, dragListener);
            target.addListener(SWT.MouseUp, dragListener);
            target.addListener(SWT.MouseMove, dragListener);
        }
    }
    public Shell getShell() {
        return this.shell;
    }
    /**
     * The frame around the pages is where the window can be dragged; its close link closes the
     * window, the only way to do so without a title bar.
     */
    @Override
    protected void populate(Composite parent) {
        parent.setLayout(createLayout());
        MnemonicCanvas closeLink = new MnemonicCanvas(parent, SWT.RIGHT);
        closeLink.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, false));
        closeLink.setForeground(UiUtils.getOffWhite());
        closeLink.setBackground(UiUtils.getDeepBlue());
        closeLink.setHoverForeground(UiUtils.getOffWhite());
        closeLink.setHoverUnderline(UiUtils.getOffWhite());
        closeLink.setFont(UiUtils.getNormalFont());
        closeLink.setText("Close");
        closeLink.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> this.shell.close()));
    }
    @Override
    protected List<ListenerPanel> createPages(Composite parent) {
        LoginPanel loginPanel = new LoginPanel(parent, this.background, this.backend);
        AutoLoginComposite autoLogin =
                new AutoLoginComposite((PageSwitcher<?>) parent, this.background, this.backend, loginPanel, this.config);
        return Arrays.asList(loginPanel, autoLogin);
    }
    /**
     * Set-up is complete once the backend has written the key store after a log-in.
     */
    @Override
    protected boolean isCompleted() {
        return FileUtil.keyStoreExists();
    }
    @Override
    protected String getTitle() {
        return "Getting-started wizard closed before set-up";
    }
}
