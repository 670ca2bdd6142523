/*
 * Closes the shell holding the excluded-files panel when Cancel is chosen; nothing is sent to the
 * backend.
 */
package com.lanvavo.ui.backup;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelListener extends SelectionAdapter {

	final ExcludedFilesPanel owner;

	CancelListener(ExcludedFilesPanel panel) {
		super();
		this.owner = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.getShell().close();
	}
}
