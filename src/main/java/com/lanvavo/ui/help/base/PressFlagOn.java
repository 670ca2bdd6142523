package com.lanvavo.ui.help.base;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Every press sets owner.showFeedback; PressFlagOff clears the same field.
 */
class PressFlagOn extends MouseAdapter {
	
	final HelpPanelBase owner;

	PressFlagOn(HelpPanelBase owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		owner.showFeedback = true;
	}
}
