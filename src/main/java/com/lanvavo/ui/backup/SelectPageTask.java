package com.lanvavo.ui.backup;

class SelectPageTask implements Runnable {

    final int index;

    final BackupProgressPanel panel;

    SelectPageTask(BackupProgressPanel panel, int index) {
        this.panel = panel;
        this.index = index;
    }

    /**
     * Queued by setProgress; index is on the bar's 0 to 1000 scale.
     */
    @Override
    public void run() {
        panel.primaryBar.setSelection(index);
        panel.showBar(true);
    }
}
