/*
 * Recolors the owner's text label while the pointer is over a control that has a link: the hover
 * color on enter, and on exit the link color if a URL is set, otherwise the default foreground.
 */
package com.lanvavo.ui.backup;

import com.lanvavo.util.StringUtils;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

class ColorHoverListener extends MouseTrackAdapter {

    private final NotificationComposite owner;

    ColorHoverListener(final NotificationComposite owner) {
        this.owner = owner;
    }

    @Override
    public void mouseEnter(final MouseEvent e) {
        owner.setTextColor(owner.hoverColor);
    }

    @Override
    public void mouseExit(final MouseEvent e) {
        // An empty URL means plain text, so the label goes back to black rather than link blue.
        if (StringUtils.isNullOrEmpty(owner.url)) {
            owner.setTextColor(owner.defaultForeground);
        } else {
            owner.setTextColor(owner.linkColor);
        }
    }

}
