/*
 * Singleton tab folder, placed in a new fill-layout composite on the named main shell, that holds
 * the backup, download and preferences tabs. initialize adds them in that order, so each item
 * index equals its TabIndex ordinal, and each tab's start runs as the tab is added. It then
 * selects the backup tab and focuses its control; later calls return at once. A selection listener
 * moves focus to the control of whichever tab is picked.
 */
package com.lanvavo.ui.backup;

import com.lanvavo.ui.Images;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.tables.TabBase;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

@Singleton
public class MainTabFolder extends CTabFolder {

    private final Provider<DownloadTab> downloadTabProvider;
    private final Provider<PreferencesTab> preferencesTabProvider;
    private final Provider<BackupTab> backupTabProvider;

    private Provider<BackendClient> clientProvider;

    private boolean initialized = false;

    @Inject
    public MainTabFolder(@Named("MainShell") Shell shell, Provider<DownloadTab> downloadTab, Provider<PreferencesTab> preferencesTab, Provider<BackupTab> backupTab, Provider<BackendClient> client) {
        super(new Composite(shell, SWT.NONE), SWT.FLAT | SWT.BORDER);
        this.downloadTabProvider = downloadTab;
        this.preferencesTabProvider = preferencesTab;
        this.backupTabProvider = backupTab;
        this.clientProvider = client;
        // FillLayout makes the folder fill its private parent composite.
        getParent().setLayout(new FillLayout());
        setBackground(UiUtils.getDefaultColor());
        setForeground(UiUtils.getDarkGray());
        // Vertical gradient: light gray (240,240,240) at the top, blending to the default color at
        // 30% of the height, then the default color down to 100%.
        setSelectionBackground(
                new Color[]{Images.getRgbColor(240, 240, 240), UiUtils.getDefaultColor(), UiUtils.getDefaultColor()}, new int[]{30, 100},
                true);
        setSelectionForeground(UiUtils.getDarkGray());
        addSelectionListener(new TabFocusListener(this));
    }

    public void initialize() {
        // Prevents a second set of tabs from being added.
        if (initialized) {
            return;
        }

        // Add tabs
        addBackupTab();
        addDownloadTab();
        addPreferencesTab();
        selectTab(TabIndex.BackupTabIndex);

        // Make backup panel the default focus controller
        getSelection().getControl().setFocus();
        initialized = true;
    }

    // Tabs

    private void addDownloadTab() {
        addTab(downloadTabProvider.get(), "Download ", Images.getImage("/resources/icons/restore-new.png"));
    }

    public void selectTab(TabIndex tab) {
        // Relies on the tab order matching the enum, e.g. PreferencesTabIndex, ordinal 2, selects
        // the third item.
        setSelection(tab.ordinal());
    }

    private void addPreferencesTab() {
        addTab(preferencesTabProvider.get(), "Preferences ", Images.getPreferencesIcon());
    }

    private void addBackupTab() {
        addTab(backupTabProvider.get(), "Backup ", Images.getBackupIcon());
    }

    private void addTab(TabBase tabBase, String name, Image icon) {
        CTabItem tabItem = new CTabItem(this, SWT.NONE);
        tabItem.setImage(icon);
        tabItem.setFont(UiUtils.getMediumFont());
        tabItem.setText(name);
        tabItem.setControl(tabBase);
        // start runs after the control is attached, so the content it creates goes into a tab that
        // is already in place.
        tabBase.start();
    }
}
