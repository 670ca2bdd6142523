/*
 * Runs the main window's startup from the window and optional path held by a StartMainWindowTask.
 * With a path, it builds the shell only if this is the only instance, then adds the path to the
 * backup folders panel. If ensureSingleInstance then passes, it schedules the startup task and
 * builds the tray menu. Unless starting minimized, it also opens the shell and queues a backend
 * refresh.
 */
package com.lanvavo.ui;

import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.ui.backup2.BackupFoldersPanel;
import com.lanvavo.util.StringUtils;

class StartupTask implements Runnable {
    final StartMainWindowTask context;

    StartupTask(final StartMainWindowTask context) {
        this.context = context;
    }

    @Override
    public void run() {
        boolean valid = true;
        
        final boolean initialPathSet = !StringUtils.isBlank(this.context.path);
        
        // With an initial path, the shell is built only if this is the only instance; the path is
        // added either way.
        if (initialPathSet) {
             valid = MainWindow.isOnlyInstance(false);
        }
        
        // if valid proceed
        if (valid) {
            this.context.window.getMainShell();
        }
        
        // add a path if specified
        if (initialPathSet) {
            BackupFoldersPanel panel = this.context.window.backupViewProvider.get();
            // A path that was actually added is tracked as one addition from the Explorer context
            // menu.
            final boolean addedPaths = panel.addPath(panel, this.context.path, false);
            if (addedPaths) {
                panel.trackAddedPaths("Explorer context menu", 1);
            }
        }
        
        // The later startup steps run only when ensureSingleInstance returns true.
        if (this.context.window.ensureSingleInstance()) {
            this.context.window.scheduleStartupTask();
            this.context.window.buildTrayMenu();
            if (!MainWindow.startMinimized) {
                this.context.window.mainShell.open();
                // The refresh is handed to OneTimeThreadPoolExecutor instead of running inside
                // run.
                OneTimeThreadPoolExecutor.getInstance().execute(new MainWindowRefreshAfterStartupTask(this));
            }
        }
    }
}
