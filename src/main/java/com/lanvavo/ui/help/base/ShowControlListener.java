/*
 * On mouse release, updates the selection of the label's parent ControlGroup, selecting the label
 * together with its button or clearing it, then has the owner redo its layout.
 */
package com.lanvavo.ui.help.base;

import com.lanvavo.ui.widgets.ColoredButton;
import com.lanvavo.ui.widgets.ColoredLabel;
import com.lanvavo.ui.tables.ControlGroup;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;

class ShowControlListener extends MouseAdapter {
	
	final HelpPanelBase owner;
	final ColoredLabel control;
	final GridData layoutData;
	final ColoredButton button;
	
	ShowControlListener(HelpPanelBase owner, ColoredLabel control,
			GridData layoutData, ColoredButton button) {
		
		this.owner = owner;
		this.control = control;
		this.layoutData = layoutData;
		this.button = button;
	}
	
	@Override
	public void mouseUp(MouseEvent e) {
		ControlGroup parent = (ControlGroup) control.getParent();
		// When the label is excluded from layout, the label and button are passed together to
		// updateSelection; otherwise the group's selection is cleared.
		if (layoutData.exclude) {
			parent.updateSelection(control, button);
		} else {
			parent.clearSelection();
		}
		owner.updateLayout();
	}


}
