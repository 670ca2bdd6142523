package com.lanvavo.ui.backup;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.ui.backend.BackendClient;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PauseToggleListener extends SelectionAdapter {

    final BackupProgressPanel panel;

    final BackendClient controller;

    PauseToggleListener(BackupProgressPanel panel, BackendClient controller) {
        super();
        this.panel = panel;
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // isShowingRunButton true means the button offers "run", so a click resumes and flips the
        // button to pause. Both the backup and restore status events are posted, before the call,
        // so the backend's own status that the call triggers comes after them and wins.
        if (panel.isShowingRunButton()) {
            // Resume backup when tapped
            panel.updateToggleState(false);
            panel.postStatus(ClientAPIProtos.SoftwareStatus.Resuming);
            controller.runBackups();
        } else {
            // Pause backup when tapped
            panel.updateToggleState(true);
            panel.postStatus(ClientAPIProtos.SoftwareStatus.Paused);
            controller.pauseBackups();
        }
    }
}
