package com.lanvavo.ui.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Icon wrapper for icons that cast the painting component to a specific type.
 * On a ClassCastException the icon is painted once onto a component of the
 * expected type and the resulting image is reused; if that also fails, a
 * crossed-out box is drawn instead.
 */
public class FallbackIcon implements Icon {
    private Icon wrapped;
    private Icon fallback;

    public FallbackIcon(Icon wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public int getIconHeight() {
        return wrapped.getIconHeight();
    }

    @Override
    public int getIconWidth() {
        return wrapped.getIconWidth();
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // fallback == this marks a failed recovery, and null means the wrapped icon has not failed
        // yet. So after the first failure every paint takes one fixed branch and never retries the
        // wrapped icon.
        if (fallback == this) {
            drawCross(c, g, x, y);
        } else if (fallback != null) {
            fallback.paintIcon(c, g, x, y);
        } else {
            try {
                wrapped.paintIcon(c, g, x, y);
            } catch (ClassCastException e) {
                // Both paths in recoverFromClassCast assign fallback, either an image icon or
                // this, so the next line never sees null.
                recoverFromClassCast(e, x, y);
                fallback.paintIcon(c, g, x, y);
            }
        }
    }

    private void recoverFromClassCast(ClassCastException e, int x, int y) {
        try {
            /* Try to render the icon to an image. */
            JComponent dummy = createComponent(extractClass(e));
            fallback = renderToImageIcon(dummy, x, y);
        } catch (Exception ex) {
            /* Mark as failed so a placeholder cross is drawn from now on. */
            fallback = this;
        }
    }

    private Icon renderToImageIcon(JComponent dummy, int x, int y) {
        // The image has the icon's own size and is painted at 0,0; the caller's x and y apply
        // later, when the ImageIcon is painted.
        BufferedImage img = new BufferedImage(
            getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = img.createGraphics();
        try {
            wrapped.paintIcon(dummy, g, 0, 0);
            return new ImageIcon(img);
        } finally {
            // Disposed in finally so the graphics context is released even when painting throws.
            g.dispose();
        }
    }

    private JComponent createComponent(Class<?> clazz) throws IllegalAccessException {
        JComponent dummy;
        try {
            /* Some implementations expect the component to be set. */
            dummy = (JComponent) clazz.newInstance();
        } catch (InstantiationException ex) {
            /* Fallback if the class is abstract. */
            dummy = new FallbackButton(this);
            ((AbstractButton) dummy).setModel(new DefaultButtonModel());
        }
        return dummy;
    }

    private Class<?> extractClass(ClassCastException e)
        throws ClassNotFoundException {
        String msg = e.getMessage();
        // Takes the text after the last space of the message as a class name. For example, a
        // message ending in javax.swing.JButton yields that class. A null message or an unknown
        // name throws, which also leads to the cross.
        return Class.forName(msg.substring(msg.lastIndexOf(" ") + 1));
    }

    private void drawCross(Component c, Graphics g, int x, int y) {
        // Draws a box of the icon's size with both diagonals.
        g.drawRect(x, y, getIconWidth(), getIconHeight());
        g.drawLine(x, y, x + getIconWidth(), y + getIconHeight());
        g.drawLine(x + getIconWidth(), y, x, y + getIconHeight());
    }
}
