package com.lanvavo.ui.help.base;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Counterpart of PressFlagOn: every press clears owner.showFeedback, whatever its current value.
 */
class PressFlagOff extends MouseAdapter {

	final HelpPanelBase owner;
	
	PressFlagOff(HelpPanelBase owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		owner.showFeedback = false;
	}
}
