/*
 * Lets a click anywhere on a row of the excluded-files table toggle that row's check box, so files
 * are chosen by checking them rather than by selecting them.
 */
package com.lanvavo.ui.backup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

class CheckToggleListener implements Listener {

	final Table table;

	final ExcludedFilesPanel owner;

	CheckToggleListener(ExcludedFilesPanel panel, Table table) {
		this.owner = panel;
		this.table = table;
	}

	@Override
	public void handleEvent(Event event) {
		// The table has already toggled a click on the box itself (detail CHECK); any other row
		// click clears the highlight and flips the check by hand.
		if (event.detail != SWT.CHECK) {
			TableItem item = (TableItem) event.item;
			table.deselectAll();
			item.setChecked(!item.getChecked());
		}

	}
}
