package com.lanvavo.ui.login;

import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backup2.BackupFoldersPanel;
import java.lang.ref.WeakReference;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The panel is held through a WeakReference, and get() must still return a BackupFoldersPanel when
 * clicked. The item is marked as not backed up now, and the view switches later on the UI thread.
 */
class ViewSwitchListener extends SelectionAdapter {
    final WeakReference<BackupFoldersPanel> panelRef;
    final ViewSwitcher switcher;

     ViewSwitchListener(ViewSwitcher switcher, WeakReference<BackupFoldersPanel> weakRef) {
        super();
        this.switcher = switcher;
        this.panelRef = weakRef;
    }
    @Override
    public void widgetSelected(final SelectionEvent selectionEvent) {
        this.panelRef.get().setItemBackedUp(this.switcher, false);
        UiUtils.runAsync(new ViewSwitchTask(this));
    }
}
