/*
 * Singleton download tab that builds the restore list panel when started and puts off creating the
 * new-download dialog. Mouse-track listeners, each given this tab, are attached to the tab in the
 * constructor and to that panel in start; loadContent creates the dialog only on its first call.
 */
package com.lanvavo.ui.backup;

import com.lanvavo.ui.dialog.NewDownloadDialog;
import com.lanvavo.ui.restore.RestoreListPanel;
import com.lanvavo.ui.tables.TabBase;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import org.eclipse.swt.SWT;

@Singleton
public class DownloadTab extends TabBase {

    private final Provider<RestoreListPanel> contentProvider;
    private final Provider<NewDownloadDialog> dialogProvider;

    @Inject
    public DownloadTab(MainTabFolder tabFolder, Provider<RestoreListPanel> contentProvider, Provider<NewDownloadDialog> dialogProvider) {
        super(tabFolder, SWT.NONE);
        this.contentProvider = contentProvider;
        this.dialogProvider = dialogProvider;

        // Attached before start runs, so hovering the tab works even before the panel exists.
        this.addMouseTrackListener(new LoadContentOnHoverListener(this));
    }

    /**
     * Guards loadContent so the dialog is requested at most once.
     */
    private boolean loaded = false;

    final void loadContent() {
        if (!loaded) {
            // Only the creation matters; the dialog instance is not kept.
            dialogProvider.get();
            // Set after get returns, so if creating the dialog throws, a later call tries again.
            loaded = true;
        }
    }

    @Override
    public void start() {
        final RestoreListPanel panel = contentProvider.get();
        panel.addMouseTrackListener(new LoadContentOnPanelHoverListener(this));
    }
}
