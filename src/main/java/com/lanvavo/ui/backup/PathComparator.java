/*
 * Sorts the excluded-files table by path string, ignoring case, so "a.txt" comes before "B.txt";
 * both elements must be FilePath messages for the casts to work.
 */
package com.lanvavo.ui.backup;

import com.lanvavo.protocol.CommonProtos;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

class PathComparator extends ViewerComparator {

	final ExcludedFilesPanel owner;

	PathComparator(ExcludedFilesPanel panel) {
		super();
		this.owner = panel;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		CommonProtos.FilePath f1 = (CommonProtos.FilePath) e1;
		CommonProtos.FilePath f2 = (CommonProtos.FilePath) e2;
		return f1.getPath().compareToIgnoreCase(f2.getPath());
	}
}
