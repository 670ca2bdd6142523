package com.lanvavo.ui.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * GridData factories; each call returns a new instance, since SWT forbids sharing layout data.
 */
public final class LayoutDataFactory {

    private LayoutDataFactory() {
    }

    /**
     * Fills the cell and takes the spare room in both directions.
     */
    public static GridData fillBoth() {
        return new GridData(SWT.FILL, SWT.FILL, true, true);
    }

    /**
     * Fills the width of the cell and takes the spare width.
     */
    public static GridData fillHorizontal() {
        return new GridData(SWT.FILL, SWT.CENTER, true, false);
    }

    public static GridData centerHorizontal() {
        return new GridData(SWT.CENTER, SWT.CENTER, true, false);
    }

    /**
     * Fills the width and keeps the content at the bottom of the spare height.
     */
    public static GridData fillBottom() {
        return new GridData(SWT.FILL, SWT.END, true, true);
    }

    public static GridData createGridData() {
        return fillBoth();
    }
}
