/*
 * Pressing the mouse on the label replaces its image with Images.getOkOverlay5; this listener
 * never puts the earlier image back.
 */
package com.lanvavo.ui.help.base;

import com.lanvavo.ui.Images;
import com.lanvavo.ui.widgets.ColoredLabel;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class HelpIconListener extends MouseAdapter {
	
	final HelpPanelBase owner;
	final ColoredLabel label;
	
	HelpIconListener(HelpPanelBase owner, ColoredLabel label) {
		this.owner = owner;
		this.label = label;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		label.setImage(Images.getOkOverlay5());
	}
}
