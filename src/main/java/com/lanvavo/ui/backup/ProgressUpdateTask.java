package com.lanvavo.ui.backup;

class ProgressUpdateTask implements Runnable {

    final int progress;

    final BackupProgressPanel panel;

    ProgressUpdateTask(BackupProgressPanel panel, int progress) {
        this.panel = panel;
        this.progress = progress;
    }

    /**
     * Queued by setProgress; progress is on the bar's 0 to 1000 scale.
     */
    @Override
    public void run() {
        panel.primaryBar.setSelection(progress);
        panel.showBar(true);
    }
}
