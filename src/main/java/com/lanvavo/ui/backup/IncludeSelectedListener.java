package com.lanvavo.ui.backup;

import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.tables.PageSwitcher;

import java.nio.file.Path;
import java.util.HashSet;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IncludeSelectedListener extends SelectionAdapter {

	final BackendClient backendClient;

	final PageSwitcher switcher;

	final ExcludedFilesPanel owner;

	IncludeSelectedListener(ExcludedFilesPanel panel, BackendClient backendClient, PageSwitcher switcher) {
		super();
		this.owner = panel;
		this.backendClient = backendClient;
		this.switcher = switcher;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {

		HashSet<Path> paths = owner.getCheckedPaths();

		// The button is only enabled while something is checked, but the empty case still closes
		// the shell instead of whitelisting nothing.
		if (paths.size() > 0) {
			// Stored on the panel before the backend calls; each distinct checked path is sent
			// once.
			owner.selectedPaths = paths;
			// Put the checked files on whitelist by sending them to backendClient
			for (Path path : paths) {
				backendClient.addWhiteListPath(path);
			}

			// Move to the next page
			switcher.nextPage();
		} else {
			// Otherwise, simply close the dialog
			owner.getShell().close();
		}
	}
}
