/*
 * Runnable calling the panel's showBar(false), where ProgressUpdateTask passes true after setting
 * progress.
 */
package com.lanvavo.ui.backup;

class ShowIndeterminateBarTask implements Runnable {

    final BackupProgressPanel panel;

    ShowIndeterminateBarTask(BackupProgressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.showBar(false);
    }

}
