/*
 * Draws the bar's text centred over the bar with a transparent background. The text extent is
 * measured on the first paint and cached until setText clears it. For example, a 200x20 bar with
 * 80x14 text draws at (60, 3).
 */
package com.lanvavo.ui.widgets;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;

class TextProgressBarPainter implements PaintListener {
    final TextProgressBar bar;

    TextProgressBarPainter(final TextProgressBar bar) {
        super();
        this.bar = bar;
    }

    @Override
    public void paintControl(final PaintEvent e) {
        final Point size = bar.getSize();
        if (bar.textExtent == null) {
            bar.textExtent = e.gc.stringExtent(bar.text);
        }
        e.gc.setForeground(bar.foregroundColor);
        e.gc.drawString(bar.text, (size.x - bar.textExtent.x) / 2, (size.y - bar.textExtent.y) / 2, true);
    }
}
