package com.lanvavo.ui.widgets;

import com.lanvavo.ui.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Progress bar that paints centred text over itself and switches to the error state near its
 * maximum.
 */
public final class TextProgressBar extends ProgressBar {
    Color foregroundColor;
    String text = "";
    Point textExtent;
    /**
     * Kept because setSelection compares against it; it starts at the platform's maximum and
     * setMaximum updates it.
     */
    private int maximum;

    public TextProgressBar(final Composite parent, final int style) {
        super(parent, style | SWT.NO_BACKGROUND);
        maximum = getMaximum();
        foregroundColor = Images.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
        addPaintListener(new TextProgressBarPainter(this));
    }

    /**
     * @param text The text to display.
     */
    public void setText(final String text) {
        this.text = text;
        // Clearing the cached extent makes the painter measure the new text on the next paint.
        textExtent = null;
        redraw();
    }

    /**
     * Return the text of the progress bar.
     *
     * @return the text
     */
    public String getText() {
        return text;
    }

    @Override
    public void setMaximum(final int max) {
        maximum = max;
        super.setMaximum(max);
    }

    @Override
    public void setSelection(final int value) {
        // Switches to the error state once the selection reaches 90% of the maximum
        if (value < 0.9d * maximum) {
            // setState is called only when the state actually changes.
            if (getState() != SWT.NORMAL) {
                setState(SWT.NORMAL);
            }
        } else if (getState() != SWT.ERROR) {
            setState(SWT.ERROR);
        }
        // With maximum 100, a selection of 89 stays normal and 90 or more shows the error state.
        super.setSelection(value);
    }

    @Override
    protected void checkSubclass() {
    }
}
