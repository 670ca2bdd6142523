/*
 * Singleton backup tab whose start, which the tab folder calls as it adds the tab, gets the
 * folders panel from its provider; only the panel's creation matters, since the instance is not
 * kept.
 */
package com.lanvavo.ui.backup;

import com.lanvavo.ui.backup2.BackupFoldersPanel;
import com.lanvavo.ui.tables.TabBase;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import org.eclipse.swt.SWT;

@Singleton
public class BackupTab extends TabBase {

    private final Provider<BackupFoldersPanel> foldersPanelProvider;

    @Inject
    public BackupTab(MainTabFolder tabFolder, Provider<BackupFoldersPanel> foldersPanelProvider) {
        super(tabFolder, SWT.NONE);
        this.foldersPanelProvider = foldersPanelProvider;
    }

    @Override
    public void start() {
        foldersPanelProvider.get();
    }
}
