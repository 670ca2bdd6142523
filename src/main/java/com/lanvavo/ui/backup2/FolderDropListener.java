/*
 * Turns files dropped on the backup panel into one addPaths batch tracked as "Drag & Drop".
 */
package com.lanvavo.ui.backup2;

import com.lanvavo.ui.UiUtils;
import com.google.common.collect.Lists;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;

class FolderDropListener extends DropTargetAdapter {

	final BackupFoldersPanel panel;

	FolderDropListener(BackupFoldersPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void drop(DropTargetEvent event) {
		if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
			String[] paths = (String[]) event.data;
			// More than ten dropped items are refused as a whole with a warning; ten or fewer are
			// all passed on.
			if (paths.length > 10) {
				UiUtils.showWarning(panel.getShell(), "You can only add up to 10 folders at a time.", "Too many folders.");
				return;
			}
			// With warnIfAdded false, dropped folders already covered are rejected without a
			// dialog.
			panel.addPaths(panel, Lists.newArrayList(paths), "Drag & Drop", false);
		}
	}

}
