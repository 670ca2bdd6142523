package com.lanvavo.ui.backup;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Same behavior as LoadContentOnHoverListener: loadContent on every mouse enter, nothing on exit.
 */
class LoadContentOnPanelHoverListener extends MouseTrackAdapter {
    private final DownloadTab downloadTab;

    LoadContentOnPanelHoverListener(DownloadTab downloadTab) {
        this.downloadTab = downloadTab;
    }

    @Override
    public void mouseEnter(MouseEvent e) {
        downloadTab.loadContent();
    }

}
