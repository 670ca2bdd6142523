/*
 * Draws clickable text on a canvas, styled like a link, with an '&' mnemonic, hover and pressed
 * colours and an optional underline. The constructor attaches one small listener class per event.
 * Those listeners read and write this class's package-private fields (pressed, hovered, bounds,
 * mnemonic, cursors) and call paint, isWithinBounds or notifySelection. notifySelection sends
 * SWT.Selection to listeners added through addSelectionListener. A click is a mouse press followed
 * by a release while the pointer is still hovering; a focusable canvas can also be triggered by
 * Return, Space or its mnemonic. bounds caches the client area for painting and hit testing.
 */
package com.lanvavo.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TypedListener;

public final class MnemonicCanvas extends Canvas {
    /**
     * Never null while the widget is live, because setText maps null to empty; the dispose
     * listener sets it to null.
     */
    String text = "";
    Cursor handCursor;
    Cursor arrowCursor;
    /**
     * Colour for the normal state; setForeground keeps it in step with the control's own
     * foreground.
     */
    Color foreground;
    private Color pressedForeground;
    Color hoverForeground;
    /**
     * Underline drawn when the pointer is not hovering; null, the default, means no underline in
     * that state.
     */
    Color underline;
    private Color pressedUnderline;
    Color hoverUnderline;
    /**
     * Set on mouse down and cleared on mouse up; together with hovered, it picks the colours used
     * in paint.
     */
    boolean pressed;
    boolean hovered;
    /**
     * Cached client area, read by paint and the hover test; after construction only the resize
     * listener updates it.
     */
    Rectangle bounds;
    Listener shellListener;
    /**
     * Nearest enclosing Shell, whose activate and deactivate events recheck hover; null when no
     * Shell is found.
     */
    Shell shell;
    /**
     * Lower-cased character after the first '&' in text, or -1 when there is none.
     */
    int mnemonic = -1;

    public MnemonicCanvas(final Composite parent, final int style) {
        // Of the caller's style, only the SWT.NO_FOCUS bit reaches Canvas.
        super(parent, filterStyle(style));

        handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
        arrowCursor = new Cursor(getDisplay(), SWT.CURSOR_ARROW);
        setCursor(handCursor);
        // Defaults: blue text, the same blue while hovering and red while pressed; no underline
        // normally, a blue underline on hover and a red one when pressed.
        foreground = getDisplay().getSystemColor(SWT.COLOR_BLUE);
        hoverForeground = foreground;
        pressedForeground = getDisplay().getSystemColor(SWT.COLOR_RED);
        underline = null;
        hoverUnderline = foreground;
        pressedUnderline = pressedForeground;
        // Calls the superclass directly, skipping the override's field update and redraw, because
        // foreground is already assigned.
        super.setForeground(foreground);
        addPaintListener(new MnemonicCanvasPaintListener(this));
        addDisposeListener(new MnemonicCanvasDisposeListener(this));
        addListener(SWT.MouseDown, new MnemonicCanvasArmListener(this));
        addListener(SWT.MouseUp, new MnemonicCanvasDisarmListener(this));
        addListener(SWT.Resize, new MnemonicCanvasResizeListener(this));
        // One listener handles move, enter and exit, testing the pointer against bounds each time.
        final MnemonicCanvasHoverListener hoverListener = new MnemonicCanvasHoverListener(this);
        addListener(SWT.MouseMove, hoverListener);
        addListener(SWT.MouseEnter, hoverListener);
        addListener(SWT.MouseExit, hoverListener);
        bounds = getClientArea();

        // A focusable canvas reacts to Space, Return, its mnemonic and focus changes; a NO_FOCUS
        // canvas reacts only to its mnemonic traversal.
        if ((style & SWT.NO_FOCUS) == 0) {
            addListener(SWT.KeyDown, new MnemonicCanvasSpaceListener(this));
            addListener(SWT.Traverse, new MnemonicCanvasKeyListener(this));
            addListener(SWT.FocusIn, new MnemonicCanvasFocusRepaintListener(this));
            addListener(SWT.FocusOut, new MnemonicCanvasRepaintListener(this));
        } else {
            addListener(SWT.Traverse, new MnemonicCanvasMnemonicListener(this));
        }

        // Walks up the parents to the Shell so that hover is rechecked when the window activates
        // or deactivates; the dispose listener removes these listeners again.
        Composite composite = getParent();
        while (composite != null && !(composite instanceof Shell)) {
            composite = composite.getParent();
        }
        shell = (Shell) composite;
        if (shell != null) {
            shellListener = new MnemonicCanvasShellListener(this);
            shell.addListener(SWT.Activate, shellListener);
            shell.addListener(SWT.Deactivate, shellListener);
        }
    }

    /**
     * Sends a plain SWT.Selection with this widget as its source; TypedListeners added by
     * addSelectionListener receive it as widgetSelected.
     */
    final void notifySelection() {
        final Event e = new Event();
        e.widget = this;
        e.type = SWT.Selection;
        notifyListeners(SWT.Selection, e);
    }

    /**
     * Half-open test on the cached bounds. For example, with bounds (0, 0, 50, 20), x = 49 is
     * inside and x = 50 is outside.
     */
    boolean isWithinBounds(final Event event) {
        return event.x >= bounds.x
                && event.x < bounds.x + bounds.width
                && event.y >= bounds.y
                && event.y < bounds.y + bounds.height;
    }

    @Override
    public boolean isReparentable() {
        checkWidget();
        return false;
    }

    private static int filterStyle(final int style) {
        // Every style bit except SWT.NO_FOCUS is dropped.
        final int result = style & SWT.NO_FOCUS;
        final String platform = SWT.getPlatform();
        if ("carbon".equals(platform) || "gtk".equals(platform)) {
            return result;
        }
        return result;
    }

    @Override
    public Point computeSize(final int wHint, final int hHint, final boolean changed) {
        checkWidget();

        // The size comes from the text alone, with no extra room for the focus rectangle or the
        // underline.
        final Point extent = measureText(text);
        // A hint other than SWT.DEFAULT replaces the measured size in that dimension.
        if (wHint != SWT.DEFAULT) {
            extent.x = wHint;
        }
        if (hHint != SWT.DEFAULT) {
            extent.y = hHint;
        }
        return extent;
    }

    /**
     * Creates and disposes its own GC. With DRAW_MNEMONIC, the '&' is treated as a mnemonic marker
     * rather than measured as text. Null or empty text gives zero width but still one font line of
     * height, so an empty canvas keeps a usable height.
     */
    private Point measureText(final String text) {
        final Point result = new Point(0, 0);
        final GC gc = new GC(this);

        if (text != null && text.length() > 0) {
            final Point extent = gc.textExtent(text, SWT.DRAW_MNEMONIC);
            result.x += extent.x;
            result.y = Math.max(result.y, extent.y);
        } else {
            result.y = Math.max(result.y, gc.getFontMetrics().getHeight());
        }

        gc.dispose();
        return result;
    }

    void paint(final PaintEvent event) {
        final Rectangle bounds = this.bounds;
        // Skips painting while the cached area is empty, for example before the first resize sets
        // real bounds.
        if (bounds.width == 0 || bounds.height == 0) {
            return;
        }

        final Point extent = measureText(text);
        final GC gc = event.gc;

        if (isFocusControl()) {
            gc.drawFocus(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        // Text
        Color foreground = this.foreground;
        Color underline = this.underline;
        // The hover or pressed colours apply only while hovering, so dragging off a pressed label
        // brings back its normal look.
        if (hovered) {
            foreground = pressed ? pressedForeground : hoverForeground;
            underline = pressed ? pressedUnderline : hoverUnderline;
        }
        // A null hover or pressed colour falls back to the normal foreground, and that in turn
        // falls back to the system widget foreground.
        if (foreground == null) {
            foreground = this.foreground;
        }
        if (foreground == null) {
            foreground = getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
        }

        final int textHeight = gc.getFontMetrics().getHeight();
        gc.setForeground(foreground);
        // The text is left-aligned and centred vertically; for example, a height of 30 with a
        // 16-pixel line gives a y offset of 7.
        gc.drawText(text, bounds.x, bounds.y + (bounds.height - textHeight) / 2, SWT.DRAW_MNEMONIC | SWT.DRAW_TRANSPARENT);

        // Puts the underline one pixel below the baseline: centring offset plus ascent plus
        // leading plus one. With offset 7, ascent 12 and leading 0, it lands at y = 20.
        final int underlineOffset = bounds.y + (bounds.height - textHeight) / 2 + gc.getFontMetrics().getAscent() + gc.getFontMetrics().getLeading() + 1;
        // Clipped to the canvas width when the text is wider than the canvas.
        final int underlineWidth = (extent.x > bounds.width) ? bounds.width : extent.x;
        if (underline != null) {
            // The GC colour changes only when the underline is a different Color object from the
            // text colour just set.
            if (underline != foreground)
            {
                gc.setForeground(underline);
            }
            gc.drawLine(bounds.x, underlineOffset, bounds.x + underlineWidth, underlineOffset);
        }
    }

    /**
     * Updates the normal-state colour that paint uses, not only the control's foreground, then
     * repaints.
     */
    @Override
    public void setForeground(final Color color) {
        super.setForeground(color);
        foreground = color;
        redraw();
    }

    /**
     * @param hoverForeground The hover state foreground color.
     */
    public void setHoverForeground(final Color hoverForeground) {
        this.hoverForeground = hoverForeground;
        redraw();
    }

    /**
     * @param pressedForeground The pressed state foreground color.
     */
    public void setPressedForeground(final Color pressedForeground) {
        this.pressedForeground = pressedForeground;
        redraw();
    }

    /**
     * @param hoverUnderline The hover state underline color.
     */
    public void setHoverUnderline(final Color hoverUnderline) {
        this.hoverUnderline = hoverUnderline;
        redraw();
    }

    @Override
    public void setBackground(final Color color) {
        super.setBackground(color);
        redraw();
    }

    @Override
    public void setFont(final Font font) {
        super.setFont(font);
        redraw();
    }

    public void setText(final String text) {
        checkWidget();

        // Null becomes empty, and unchanged text returns early without recomputing the mnemonic or
        // repainting.
        final String newText = (text == null) ? "" : text;
        if (newText.equals(this.text)) {
            return;
        }
        this.text = newText;

        // Only the first '&' counts. For example, "Sa&ve" gives 'v', while "Save&" ends with '&'
        // and so gives -1.
        final int mnemonicIndex = newText.indexOf('&');
        if (mnemonicIndex == -1 || mnemonicIndex == (newText.length() - 1)) {
            mnemonic = -1;
        } else {
            mnemonic = Character.toLowerCase(newText.charAt(mnemonicIndex + 1));
        }

        redraw();
    }

    /**
     * One TypedListener is registered for both Selection and DefaultSelection, though
     * notifySelection sends only Selection; a null listener raises SWT.ERROR_NULL_ARGUMENT.
     */
    public void addSelectionListener(final SelectionListener listener) {
        checkWidget();
        if (listener == null) {
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }
        final TypedListener typed = new TypedListener(listener);
        addListener(SWT.Selection, typed);
        addListener(SWT.DefaultSelection, typed);
    }
}
