package com.lanvavo.ui.help.base;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Every press sets owner.solved; NoAnswerListener clears the same field.
 */
class YesAnswerListener extends MouseAdapter {
	
	final HelpPanelBase owner;

	YesAnswerListener(HelpPanelBase owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		owner.solved = true;
	}
}
