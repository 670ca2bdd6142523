package com.lanvavo.ui.backup;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Same behavior as PauseOnHoverListener: loadContent on every mouse enter, nothing on exit.
 */
class PauseOnHoverAdapter extends MouseTrackAdapter {
    private final DownloadTab downloadTab;

    PauseOnHoverAdapter(DownloadTab downloadTab) {
        this.downloadTab = downloadTab;
    }

    @Override
    public void mouseEnter(MouseEvent e) {
        downloadTab.loadContent();
    }

}
