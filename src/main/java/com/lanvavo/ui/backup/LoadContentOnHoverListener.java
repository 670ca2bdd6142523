/*
 * Asks the download tab to load its content each time the pointer enters the control; leaving the
 * control does nothing.
 */
package com.lanvavo.ui.backup;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

class LoadContentOnHoverListener extends MouseTrackAdapter {
    private final DownloadTab downloadTab;

    LoadContentOnHoverListener(DownloadTab downloadTab) {
        this.downloadTab = downloadTab;
    }

    @Override
    public void mouseEnter(MouseEvent e) {
        downloadTab.loadContent();
    }
}
