package com.lanvavo.ui.backup;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Calls loadContent each time the mouse enters. Exit is ignored.
 */
class PauseOnHoverListener extends MouseTrackAdapter {
    private final DownloadTab downloadTab;

    PauseOnHoverListener(DownloadTab downloadTab) {
        this.downloadTab = downloadTab;
    }

    @Override
    public void mouseEnter(MouseEvent e) {
        downloadTab.loadContent();
    }
}
