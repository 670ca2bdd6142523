package com.lanvavo.ui;

import com.lanvavo.protocol.ClientAPIProtos;

/**
 * UI side of a BackupStatusEvent: refreshes the tray icon, its tooltip and the pause item.
 */
class BackupStatusTask implements Runnable {
    final MainWindow window;
    final ClientAPIProtos.BackupStatusEvent event;

    BackupStatusTask(final MainWindow window, final ClientAPIProtos.BackupStatusEvent event) {
        this.window = window;
        this.event = event;
    }

    @Override
    public void run() {
        MainWindow.updateTrayItem();
        this.window.updatePauseMenuItem(this.event.getStatus());
    }
}
