/*
 * Carries one color to the UI thread and applies it through setTextColor, which skips disposed
 * colors and logs failures.
 */
package com.lanvavo.ui.backup;

import org.eclipse.swt.graphics.Color;

class SetTextColorRunnable implements Runnable {

    private final NotificationComposite owner;
    private final Color color;

    SetTextColorRunnable(final NotificationComposite owner, final Color color) {
        this.owner = owner;
        this.color = color;
    }

    @Override
    public void run() {
        owner.setTextColor(color);
    }

}
