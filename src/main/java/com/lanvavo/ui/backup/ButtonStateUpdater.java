/*
 * Selection listener on the excluded-files table that enables the include button, for both click
 * and touch, only while at least one row is checked.
 */
package com.lanvavo.ui.backup;

import com.lanvavo.ui.widgets.ColoredButton;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ButtonStateUpdater implements Listener {

	final ColoredButton includeButton;
	
	final ExcludedFilesPanel owner;

	ButtonStateUpdater(ExcludedFilesPanel panel, ColoredButton includeButton) {
		this.owner = panel;
		this.includeButton = includeButton;
	}

	@Override
	public void handleEvent(Event event) {
		// Added to the table after CheckToggleListener, so the count already includes the check
		// that was just flipped.
		boolean enabled = owner.getCheckedPaths().size() > 0;
		includeButton.setEnabled(enabled);
		includeButton.setTouchEnabled(enabled);
	}
}
