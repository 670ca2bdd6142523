package com.lanvavo.ui.layout;

import org.eclipse.swt.layout.GridLayout;

/**
 * One-column GridLayout factories for the login pages and dialogs. Every int is a pixel count.
 */
public final class LayoutFactory {

    private LayoutFactory() {
    }

    /**
     * One column with the given row gap, column gap, side margins, top/bottom margins and extra
     * top and bottom margins.
     */
    public static GridLayout gridLayout(int verticalSpacing, int horizontalSpacing, int marginWidth, int marginHeight,
            int marginTop, int marginBottom) {
        GridLayout layout = gridLayout(verticalSpacing, marginWidth, marginHeight);
        layout.horizontalSpacing = horizontalSpacing;
        layout.marginTop = marginTop;
        layout.marginBottom = marginBottom;
        return layout;
    }

    /**
     * One column with the given row gap and margins.
     */
    public static GridLayout gridLayout(int verticalSpacing, int marginWidth, int marginHeight) {
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = verticalSpacing;
        layout.marginWidth = marginWidth;
        layout.marginHeight = marginHeight;
        return layout;
    }

    /**
     * One column with the given row gap, margins and an extra top margin.
     */
    public static GridLayout gridLayout(int verticalSpacing, int marginWidth, int marginHeight, int marginTop) {
        GridLayout layout = gridLayout(verticalSpacing, marginWidth, marginHeight);
        layout.marginTop = marginTop;
        return layout;
    }

    /**
     * numColumns columns, of equal width if asked, with the given margins.
     */
    public static GridLayout gridLayout(int numColumns, boolean equalWidth, int marginWidth, int marginHeight) {
        GridLayout layout = new GridLayout(numColumns, equalWidth);
        layout.marginWidth = marginWidth;
        layout.marginHeight = marginHeight;
        return layout;
    }

    /**
     * One column with the given margins and no gaps between rows.
     */
    public static GridLayout createGrid(int marginWidth, int marginHeight) {
        return gridLayout(0, marginWidth, marginHeight);
    }

    /**
     * One column, no margins and no gaps: a page fills its parent.
     */
    public static GridLayout createLayout() {
        return gridLayout(0, 0, 0);
    }

    /**
     * One column with the given margins and row gap.
     */
    public static GridLayout createSpacedGrid(int marginWidth, int marginHeight, int verticalSpacing) {
        return gridLayout(verticalSpacing, marginWidth, marginHeight);
    }
}
