/*
 * Label provider for the single-column excluded-files table: it shows each FilePath's path string
 * and no image, ignores label listeners, and reports that no property change needs a relabel.
 */
package com.lanvavo.ui.backup;

import com.lanvavo.protocol.CommonProtos;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

class FilePathLabelProvider implements ITableLabelProvider {

	final ExcludedFilesPanel owner;

	FilePathLabelProvider(ExcludedFilesPanel panel) {
		this.owner = panel;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// We do not need to display any image.
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Casting null succeeds in Java, so a null element reaches the check below and yields null
		// text.
		CommonProtos.FilePath path = (CommonProtos.FilePath) element;

		if (element == null) {
			return null;
		}

		// Return the path of the file
		return path.getPath();
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}
}
