package com.lanvavo.ui.sharedspace;

import com.lanvavo.ui.backup.PreferencesTab;
import com.lanvavo.ui.tables.AutoPackComposite;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * The third section of the Preferences tab. Messages from the backend show in the notification
 * bar at the top of the tab; this section only gives them their place in the tab's layout.
 */
@Singleton
public class NotificationSettingsPanel extends AutoPackComposite {

    @Inject
    public NotificationSettingsPanel(PreferencesTab tab) {
        super(tab);
        setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false, 1, 1));
        setText("Notifications");
    }
}
