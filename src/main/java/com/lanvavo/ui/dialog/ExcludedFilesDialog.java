package com.lanvavo.ui.dialog;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.backup.ExcludedFilesPanel;
import com.lanvavo.ui.dialog2.AbstractDialog;
import com.lanvavo.ui.tables.ListenerPanel;
import com.lanvavo.ui.tables.PageSwitcher;
import com.lanvavo.ui.widgets.ColoredButton;
import com.lanvavo.ui.widgets.ColoredLabel;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Window listing the files the backend excluded for their size. The first page lets the user
 * check files to include; "Include selected files" whitelists them and moves to the second page,
 * which confirms. The window opens at once, does not block, and closing it leaves the program
 * running.
 */
public class ExcludedFilesDialog extends AbstractDialog {

    private final BackendClient client;
    private final HashSet<CommonProtos.FilePath> files;
    private ExcludedFilesPanel filesPanel;

    public ExcludedFilesDialog(BackendClient client, HashSet<CommonProtos.FilePath> files) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, 600, 450, UiUtils.getDefaultColor());
        this.client = client;
        this.files = files;
        open();
    }

    public Shell getShell() {
        return shell;
    }

    /**
     * The paths whitelisted through "Include selected files", or null when none were.
     */
    public HashSet<Path> getBackedUpPaths() {
        return filesPanel.selectedPaths;
    }

    @Override
    protected void populate(Composite parent) {
        shell.setText(getTitle());
    }

    @Override
    protected List<ListenerPanel> createPages(Composite parent) {
        List<ListenerPanel> pages = new ArrayList<>(2);
        filesPanel = new ExcludedFilesPanel((PageSwitcher) parent, client, files);
        pages.add(filesPanel);
        pages.add(createDonePage(parent));
        return pages;
    }

    /**
     * The page "Include selected files" moves to. Its button hides the page, which closes the
     * dialog because no page follows.
     */
    private ListenerPanel createDonePage(Composite parent) {
        ListenerPanel page = new ListenerPanel(parent);
        GridLayout layout = (GridLayout) page.getLayout();
        layout.marginHeight = 30;
        layout.marginWidth = 30;
        layout.verticalSpacing = 15;
        page.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        ColoredLabel header = new ColoredLabel(page, SWT.CENTER);
        header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
        header.setFont(UiUtils.getDefaultFont());
        header.setText("Your files are included");

        ColoredLabel text = new ColoredLabel(page, SWT.WRAP);
        text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
        text.setText("The selected files will be backed up with the rest of your folders.");

        ColoredButton close = new ColoredButton(page, SWT.NONE);
        close.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false, 1, 1));
        close.setText("Close");
        close.addSelectionListener(new HidePageListener(page));
        return page;
    }

    /**
     * Always true: closing this window must not shut the program down.
     */
    @Override
    protected boolean isCompleted() {
        return true;
    }

    @Override
    protected String getTitle() {
        return "Handle excluded files";
    }
}
