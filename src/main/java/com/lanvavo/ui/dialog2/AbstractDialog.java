/*
 * Base for paged dialogs: the constructor builds a fixed-size shell holding one content panel, and
 * open() lets the subclass fill that panel, then adds a page switcher holding the subclass's
 * pages. Each page's visibility changes go to a PageChangeListener, which advances the switcher or
 * closes the shell, and closing runs DialogCloseListener.
 */
package com.lanvavo.ui.dialog2;

import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.layout.LayoutDataFactory;
import com.lanvavo.ui.layout.LayoutFactory;
import com.lanvavo.ui.tables.ListenerPanel;
import com.lanvavo.ui.tables.PageSwitcher;
import com.lanvavo.ui.tables.PanelComposite;
import com.lanvavo.ui.transition.Orientation;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractDialog {
	
	public final Shell shell;
	private PageSwitcher<ListenerPanel> pages;
	protected final Composite content;
	protected final Color background;
	
	/**
	 * Minimum size and initial size are both width by height, so the shell can't be shrunk below
	 * its opening size.
	 */
	public AbstractDialog(int style, int width, int height, Color background) {
		this.background = background;
		
		Display display = UiUtils.getDisplay();

		shell = new Shell(display, style);
		UiUtils.disableFullScreenButton(shell);
		UiUtils.setIconImages(shell);
		shell.setText("Skyvault");
		shell.setMinimumSize(width, height);
		shell.setSize(width, height);

		// Children are forced to inherit the shell background only when no colour is given; a
		// non-null colour is kept for the page switcher instead.
		if (background == null) {
			shell.setBackgroundMode(SWT.INHERIT_FORCE);
		}
		
		shell.setLayout(LayoutFactory.createGrid(1, 1));
		
		shell.setBackground(UiUtils.getDarkBlue());

		content = new PanelComposite(shell, UiUtils.getDeepBlue());
		content.setLayout(LayoutFactory.createGrid(1, 1));
		content.setLayoutData(createLayoutData());
		shell.addShellListener(new DialogCloseListener(this));	
		
		shell.pack();
		shell.layout(true, true);
	}
	
	public void open() {
		// populate runs before buildPages, so subclass controls sit in content ahead of the
		// switcher; pages stays null until this call, so the page methods need open() first.
		populate(content);
		buildPages();
		
		Display display = UiUtils.getDisplay();
		UiUtils.centerShell(display, shell);
		UiUtils.restoreShell(shell);
		pages.currentPage().activate();
	}
	
	public void showNextPageOrClose() {
		
		// A null from nextPage closes the shell, which in turn runs DialogCloseListener.
		if (pages.nextPage() == null) {
			shell.close();
		} 
	}
	
	public void showPageAfterNextOrClose() {
		
		if (pages.pageAtOffset(2) == null) {
			shell.close();
		} 
	}

	private void buildPages() {
		
		pages = new PageSwitcher<>(content, background, 
				Orientation.Horizontal, 400);
		
		pages.setLayout(LayoutFactory.createLayout());
		pages.setLayoutData(createLayoutData());
		
		for (ListenerPanel p : createPages(pages)) {
			p.addVisibilityListener(new PageChangeListener(this));
			pages.addPage(p);
		}
		
		shell.layout(true, true);
	}
	
	protected abstract void populate(Composite parent);

	protected abstract List<ListenerPanel> createPages(Composite parent);
	
	protected abstract boolean isCompleted();
	
	protected abstract String getTitle();
	
	public static GridLayout createLayout() {
		
		return LayoutFactory.createSpacedGrid(35, 35, 20);
	}
	
	public static GridData createLayoutData() {
		
		return LayoutDataFactory.createGridData();
	}
}
