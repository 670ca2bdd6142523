package com.lanvavo.ui.dialog;

import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.model.files.tree.FileNode;
import com.lanvavo.ui.restore.RestoreDestinationPage;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog of a new download: the RestoreDestinationPage, where the user picks the backed-up
 * item and the destination folder. The choice is read after the dialog has closed.
 */
public class NewDownloadDialog {

    private final Shell mainShell;
    private final BackendClient backendClient;
    private RestoreDestinationPage page;

    @Inject
    public NewDownloadDialog(@Named("MainShell") Shell mainShell, BackendClient backendClient) {
        this.mainShell = mainShell;
        this.backendClient = backendClient;
    }

    /**
     * Opens the dialog over the main window and blocks in the event loop until it is closed,
     * either by "Start restore" or by the user.
     */
    public void prepare() {
        final Shell shell = new Shell(mainShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
        UiUtils.setIconImages(shell);
        shell.setText("Stashbox");
        final FillLayout layout = new FillLayout();
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        shell.setLayout(layout);
        shell.setBackground(UiUtils.getDefaultColor());
        // Sized before the page is built, because the page keeps this size as the minimum.
        shell.setSize(600, 520);
        page = new RestoreDestinationPage(shell, backendClient);
        UiUtils.centerShell(shell.getDisplay(), shell);
        UiUtils.openAndWait(shell);
    }

    /**
     * The destination folder, or null when the dialog was closed without starting a restore.
     */
    public Path getPath() {
        if (getFileNode() == null) {
            return null;
        }
        return page.getSelectedPath();
    }

    /**
     * The item to restore, or null when the dialog was closed without starting a restore.
     */
    public FileNode getFileNode() {
        if (page == null) {
            return null;
        }
        return page.getTarget();
    }
}
