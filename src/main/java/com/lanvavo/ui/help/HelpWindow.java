package com.lanvavo.ui.help;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.helpers.HelpListHelper;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.help.base.HelpPanelBase;
import com.lanvavo.ui.status.backup.BackupStatusView;
import com.lanvavo.ui.status.restore.RestoreStatusView;
import com.lanvavo.ui.support.HelpBuilder;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The help window: the client's own help for the state, merged with the backend's potential
 * issues, most likely first.
 */
public class HelpWindow {

    private final BackendClient backend;
    private final ClientAPIProtos.HelpState state;

    public HelpWindow(BackendClient backend, ClientAPIProtos.HelpState state) {
        this.backend = backend;
        this.state = state;
    }

    List<ClientAPIProtos.Help> buildHelps() {
        return HelpListHelper.combineAndSortOnLikelihood(
                HelpBuilder.buildHelpList(state, BackupStatusView.getInstance(), RestoreStatusView.getInstance()),
                backend.getPotentialIssues(state));
    }

    /**
     * Opens the window. A modal window blocks until it is closed and then tells whether the user
     * said a solution helped; a modeless one returns false at once.
     */
    public boolean show(boolean modal) {
        Display display = UiUtils.getDisplay();
        Shell shell = new Shell(display, modal ? SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL : SWT.SHELL_TRIM);
        shell.setText("Help");
        shell.setLayout(new FillLayout());
        HelpPanelBase panel = new HelpPanelBase(shell, backend, buildHelps());
        shell.setSize(500, 420);
        shell.open();
        if (!modal) {
            return false;
        }
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return panel.isSolved();
    }
}
