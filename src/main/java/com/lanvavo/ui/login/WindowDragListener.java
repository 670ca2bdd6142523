/*
 * Lets the user drag the owner's shell. Mouse down records where the pointer grabbed, mouse moves
 * reposition the shell, and mouse up ends the drag.
 */
package com.lanvavo.ui.login;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class WindowDragListener implements Listener {
    Point dragStart;
    final DraggableWindow owner;

     WindowDragListener(DraggableWindow draggableWindow) {this.owner = draggableWindow;}
    @Override
    public void handleEvent(Event event) {
        switch (event.type) {
            case SWT.MouseDown:
                this.dragStart = new Point(event.x, event.y);
                break;
            case SWT.MouseUp:
                // Clearing the start point makes later moves with no button held leave the shell
                // where it is.
                this.dragStart = null;
                break;
            case SWT.MouseMove:
                if (this.dragStart != null) {
                    // The event point is mapped from shell to display coordinates, then the grab
                    // offset is subtracted; for example, a pointer at (500,300) with a start of
                    // (20,10) places the shell at (480,290).
                    Point point = this.owner.shell.getDisplay().map(this.owner.shell, null, event.x, event.y);
                    this.owner.shell.setLocation(point.x - this.dragStart.x, point.y - this.dragStart.y);
                }
                break;
            default:
                break;
        }
    }
}
