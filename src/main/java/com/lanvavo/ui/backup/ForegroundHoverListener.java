/*
 * Recolors whichever control raised the event, not the owner's text label. It uses the hover color
 * on enter; on exit it uses the link color when the owner has a URL, else the default foreground.
 * The composite attaches it to the close icon.
 */
package com.lanvavo.ui.backup;

import com.lanvavo.util.StringUtils;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;

class ForegroundHoverListener extends MouseTrackAdapter {

    private final NotificationComposite owner;

    ForegroundHoverListener(final NotificationComposite owner) {
        this.owner = owner;
    }

    @Override
    public void mouseEnter(final MouseEvent e) {
        ((Control) e.getSource()).setForeground(owner.hoverColor);
    }

    @Override
    public void mouseExit(final MouseEvent e) {
        if (StringUtils.isNullOrEmpty(owner.url)) {
            ((Control) e.getSource()).setForeground(owner.defaultForeground);
        } else {
            ((Control) e.getSource()).setForeground(owner.linkColor);
        }
    }

}
