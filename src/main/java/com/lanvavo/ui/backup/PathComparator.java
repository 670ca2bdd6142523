package com.lanvavo.ui.backup;

import com.lanvavo.protocol.CommonProtos;

import org.eclipse.c.i.dk;
import org.eclipse.c.i.dv;

class PathComparator extends dv {

	final ExcludedFilesPanel owner;

	PathComparator(ExcludedFilesPanel panel) {
		super();
		this.owner = panel;
	}

	/**
	 * Sorts rows by path text, ignoring case; both elements must be FilePath or the cast throws
	 * ClassCastException.
	 */
	@Override
	public int a(dk viewer, Object e1, Object e2) {
		CommonProtos.FilePath f1 = (CommonProtos.FilePath) e1;
		CommonProtos.FilePath f2 = (CommonProtos.FilePath) e2;
		return f1.getPath().compareToIgnoreCase(f2.getPath());
	}
}
