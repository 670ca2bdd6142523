/*
 * Erase-item listener that fills the bounds of each table item being erased with the default
 * color.
 */
package com.lanvavo.ui.backup;

import com.lanvavo.ui.UiUtils;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class TableBackgroundPainter implements Listener {

	final ExcludedFilesPanel owner;

	TableBackgroundPainter(ExcludedFilesPanel panel) {
		this.owner = panel;
	}

	@Override
	public void handleEvent(Event event) {
		event.gc.setBackground(UiUtils.getDefaultColor());
		event.gc.fillRectangle(event.getBounds());
	}
}
