package com.lanvavo.ui.help.base;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Counterpart of YesAnswerListener: every press clears owner.solved, whatever its current value.
 */
class NoAnswerListener extends MouseAdapter {

	final HelpPanelBase owner;
	
	NoAnswerListener(HelpPanelBase owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		owner.solved = false;
	}
}
