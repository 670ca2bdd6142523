package com.lanvavo.ui.tables;

import com.lanvavo.ui.backup.MainTabFolder;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Content of one tab of the main tab folder. MainTabFolder hands the tab to its item first and then
 * calls start, so a tab builds its contents only once it is attached. A tab's panel fills it unless
 * the tab sets another layout.
 */
public abstract class TabBase extends Composite {

    public TabBase(final MainTabFolder tabFolder, final int style) {
        super(tabFolder, style);
        setLayout(new FillLayout());
    }

    /**
     * Creates the tab's contents.
     */
    public abstract void start();
}
