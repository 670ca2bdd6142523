/*
 * Runs the OutOfSpaceAction that SharedSpaceWidget last set whenever the out-of-space balloon is
 * selected or default-selected. The widget keeps one listener and resets its action each time it
 * rebuilds the balloon message, so the action follows the text last shown.
 */
package com.lanvavo.ui.sharedspace;

import com.lanvavo.ui.MainWindow;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backup.TabIndex;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OutOfSpaceTipListener extends SelectionAdapter {
    final SharedSpaceWidget widget;
    /**
     * Chosen by SharedSpaceWidget.createOutOfSpaceTip together with the balloon message.
     */
    private OutOfSpaceAction action;

    OutOfSpaceTipListener(SharedSpaceWidget widget) {
        this.widget = widget;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        performAction();
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        performAction();
    }

    /**
     * Opens the Preferences tab, grows the shared space by a quarter through increaseShareSpace,
     * or opens the invite page with a tracking note. BuyMoreSpace and any other value fall to the
     * default branch and do nothing.
     */
    private void performAction() {
        switch (action) {
            case ShareComputingResources:
                MainWindow.getMainWindow().getMainTabFolder().selectTab(TabIndex.PreferencesTabIndex);
                break;
            case IncreaseSpaceShare:
                widget.increaseShareSpace();
                break;
            case InviteFriends:
                UiUtils.openAccountUrl("https://vaultly.example/me/invite", widget.backupService, "Clicked invite friends out of quota tooltip.");
                break;
            default:
                break;
        }
    }

    public void setAction(OutOfSpaceAction action) {
        this.action = action;
    }
}
