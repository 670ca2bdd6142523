/*
 * Singleton preferences tab laid out as a grid with 10-pixel margins and column spacing and 15
 * pixels between rows. Its start, which the tab folder calls as it adds the tab, fills it with a
 * notification composite from the factory and then three sections taken from their providers.
 */
package com.lanvavo.ui.backup;

import com.lanvavo.ui.sharedspace.LinkedComputersWidget;
import com.lanvavo.ui.sharedspace.NotificationSettingsPanel;
import com.lanvavo.ui.sharedspace.SharedSpaceWidget;
import com.lanvavo.ui.tables.TabBase;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;

@Singleton
public class PreferencesTab extends TabBase {

    private final Provider<SharedSpaceWidget> sharedSpaceProvider;
    private final Provider<LinkedComputersWidget> linkedComputersProvider;
    private final Provider<NotificationSettingsPanel> notificationSettingsProvider;
    private NotificationCompositeFactory notificationFactory;

    @Inject
    public PreferencesTab(MainTabFolder tabFolder, Provider<SharedSpaceWidget> sharedSpace, Provider<LinkedComputersWidget> linkedComputers, Provider<NotificationSettingsPanel> notificationSettings, NotificationCompositeFactory notificationFactory) {
        super(tabFolder, SWT.NONE);
        this.sharedSpaceProvider = sharedSpace;
        this.linkedComputersProvider = linkedComputers;
        this.notificationSettingsProvider = notificationSettings;
        this.notificationFactory = notificationFactory;

        // Layout setup
        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = 10;
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        gridLayout.verticalSpacing = 15;
        setLayout(gridLayout);
    }

    @Override
    public void start() {
        // The notification bar is created first, then the three sections in order; the returned
        // widgets are not kept, only their creation matters.
        notificationFactory.createComposite(this, 1);
        sharedSpaceProvider.get();
        linkedComputersProvider.get();
        notificationSettingsProvider.get();
    }
}
