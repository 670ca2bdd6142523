package com.lanvavo.ui.backup;

import com.lanvavo.protocol.CommonProtos;

import org.eclipse.c.i.bg;
import org.eclipse.c.i.bt;
import org.eclipse.swt.graphics.Image;

class FilePathLabelProvider implements bt {

	final ExcludedFilesPanel owner;

	FilePathLabelProvider(ExcludedFilesPanel panel) {
		this.owner = panel;
	}

	@Override
	public Image a(Object element, int columnIndex) {
		// We do not need to display any image.
		return null;
	}

	@Override
	public String b(Object element, int columnIndex) {
		CommonProtos.FilePath path = (CommonProtos.FilePath) element;

		if (element == null) {
			return null;
		}

		// Return the path of the file
		return path.getPath();
	}

	@Override
	public void a(bg listener) {
	}

	@Override
	public void a() {
	}

	@Override
	public void b(bg listener) {
	}
}
