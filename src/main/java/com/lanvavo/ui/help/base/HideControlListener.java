/*
 * On mouse release, updates the selection of the label's parent ControlGroup based on the label's
 * grid data, then has the owner redo its layout.
 */
package com.lanvavo.ui.help.base;

import com.lanvavo.ui.tables.ControlGroup;
import com.lanvavo.ui.widgets.ColoredLabel;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

class HideControlListener extends MouseAdapter {
	
	final HelpPanelBase owner;
	final ColoredLabel control;
	final GridData layoutData;
	
	HideControlListener(HelpPanelBase owner, ColoredLabel control,
			GridData layoutData) {
		
		this.owner = owner;
		this.control = control;
		this.layoutData = layoutData;
	}
	
	@Override
	public void mouseUp(MouseEvent e) {
		// The cast requires the label to sit directly in a ControlGroup.
		ControlGroup parent = (ControlGroup) control.getParent();
		// A label excluded from layout becomes the group's only selection; otherwise the selection
		// is cleared.
		if (layoutData.exclude) {
			parent.updateSelection(new Control[]{control});
		} else {
			parent.clearSelection();
		}
		owner.updateLayout();
	}


}
