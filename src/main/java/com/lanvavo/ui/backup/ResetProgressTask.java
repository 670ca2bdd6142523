package com.lanvavo.ui.backup;

class ResetProgressTask implements Runnable {

    final BackupProgressPanel panel;

    ResetProgressTask(BackupProgressPanel panel1) {
        this.panel = panel1;
    }

    @Override
    public void run() {
        panel.showBar(false);
    }

}
