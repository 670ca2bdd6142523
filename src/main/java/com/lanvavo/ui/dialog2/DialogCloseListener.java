/*
 * Calls UiUtils.shutdown with the dialog's title when a dialog's shell closes while its
 * isCompleted returns false; completed dialogs close without it.
 */
package com.lanvavo.ui.dialog2;

import com.lanvavo.ui.UiUtils;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class DialogCloseListener extends ShellAdapter {

	final AbstractDialog owner;
	
	DialogCloseListener(AbstractDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void shellClosed(ShellEvent e) {
		
		if (!owner.isCompleted()) {
			UiUtils.shutdown(owner.getTitle(), null);
		}
	}
}
