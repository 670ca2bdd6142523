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

    private final Provider<SharedSpaceWidget> firstSectionProvider;
    private final Provider<LinkedComputersWidget> secondSectionProvider;
    private final Provider<NotificationSettingsPanel> thirdSectionProvider;
    private NotificationCompositeFactory loader;

    @Inject
    public PreferencesTab(MainTabFolder tabFolder, Provider<SharedSpaceWidget> firstSection, Provider<LinkedComputersWidget> secondSection, Provider<NotificationSettingsPanel> thirdSection, NotificationCompositeFactory loader) {
        super(tabFolder, SWT.NONE);
        this.firstSectionProvider = firstSection;
        this.secondSectionProvider = secondSection;
        this.thirdSectionProvider = thirdSection;
        this.loader = loader;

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
        // The loader's composite is created first, then the three sections in order; the returned
        // widgets are not kept, only their creation matters.
        loader.createComposite(this, 1);
        SharedSpaceWidget widget1 = firstSectionProvider.get();
        LinkedComputersWidget widget2 = secondSectionProvider.get();
        NotificationSettingsPanel widget3 = thirdSectionProvider.get();
    }
}
