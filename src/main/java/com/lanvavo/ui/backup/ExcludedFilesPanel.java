package com.lanvavo.ui.backup;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.tables.ListenerPanel;
import com.lanvavo.ui.tables.PageSwitcher;
import com.lanvavo.ui.tables.PanelComposite;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.widgets.ColoredButton;
import com.lanvavo.ui.widgets.ColoredLabel;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This dialog shows a list of files that were not backed up due to their large file size. The user can select which
 * files to include in the backup.
 */
public class ExcludedFilesPanel extends ListenerPanel {

	/**
	 * Set by IncludeSelectedListener to the checked paths when at least one file is included; null
	 * until then.
	 */
	public HashSet<Path> selectedPaths;

	private TableViewer fileTable;

	/**
	 * Constructor. Creates the user interface.
	 */
	public ExcludedFilesPanel(final PageSwitcher switcher, BackendClient client, HashSet<CommonProtos.FilePath> files) {
		super(switcher);

		// Set layout properties
		GridLayout layout = (GridLayout) getLayout();
		layout.marginHeight = 30;
		layout.marginWidth = 30;
		layout.verticalSpacing = 15;
		// Three columns: the header rows span all three, and the buttons split them as two plus
		// one.
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;

		// Set data configuration
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		createHeader();
		createFileTable(files);
		createButtons(switcher, client);
	}

	/**
	 * Creates the header text.
	 */
	private void createHeader() {
		ColoredLabel header = new ColoredLabel(this, SWT.CENTER);
		header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		header.setFont(UiUtils.getDefaultFont());
		header.setText("Handle your files");
		ColoredLabel text = new ColoredLabel(this, SWT.WRAP);
		text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		text.setText("The following files have been excluded from your backup due to their large file size. "
				+ "You can include the files you like to backup by selecting them below.");
	}

	/**
	 * Creates the table of files.
	 */
	private void createFileTable(HashSet<CommonProtos.FilePath> files) {

		// Create data layout of the table
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		// A width hint of 1 keeps long paths from setting the preferred width of the panel; the
		// table still fills the width it is given.
		gridData.widthHint = 1;

		// Create the composite that contains the table
		Composite tableComposite = new PanelComposite(this);
		tableComposite.setLayoutData(gridData);

		// Create the file table
		fileTable = new TableViewer(tableComposite, SWT.MULTI | SWT.CHECK);
		fileTable.setUseHashlookup(true);
		fileTable.setContentProvider(ArrayContentProvider.getInstance());
		fileTable.setComparator(new PathComparator(this));
		fileTable.setLabelProvider(new FilePathLabelProvider(this));

		// Get the underlying table
		Table table = fileTable.getTable();
		// Skip the grid lines; the EraseItem listener below paints every row in the default color.
		table.setLinesVisible(false);
		// Paint the item background with the default color
		table.addListener(SWT.EraseItem, new TableBackgroundPainter(this));
		// Create the headers
		table.setHeaderVisible(true);
		// Configure the color of the table
		table.setForeground(UiUtils.getDarkGray());
		// Add the listener to the check boxes
		table.addListener(SWT.Selection, new CheckToggleListener(this, table));

		// Set the table layout
		TableColumnLayout tableLayout = new TableColumnLayout();
		TableColumn column = new TableColumn(table, SWT.LEFT);
		// The row text is the full path, and getCheckedPaths parses it back into a Path, so the
		// text must stay exactly the path.
		column.setText("File");
		tableLayout.setColumnData(column, new ColumnWeightData(100, false));
		tableComposite.setLayout(tableLayout);

		// Add data
		fileTable.setInput(files);
	}

	/**
	 * Creates the buttons and listeners.
	 */
	private void createButtons(final PageSwitcher switcher, final BackendClient client) {
		// Create buttons
		ColoredButton includeButton = new ColoredButton(this, SWT.NONE);
		includeButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 2, 1));
		includeButton.setText("Include selected files");
		includeButton.addSelectionListener(new IncludeSelectedListener(this, client, switcher));
		// Starts disabled because no row is checked yet; ButtonStateUpdater enables it once one
		// is.
		includeButton.setEnabled(false);
		includeButton.setTouchEnabled(false);

		// Must be registered after CheckToggleListener so the count it reads already includes the
		// row the click toggled.
		fileTable.getTable().addListener(SWT.Selection, new ButtonStateUpdater(this, includeButton));
		ColoredButton cancelButton = new ColoredButton(this, SWT.NONE);
		cancelButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		cancelButton.setText("Cancel");
		cancelButton.addSelectionListener(new CancelListener(this));
	}

	/**
	 * Returns the checked paths.
	 */
	final HashSet<Path> getCheckedPaths() {
		TableItem[] items = fileTable.getTable().getItems();
		HashSet<Path> checkedItems = new HashSet<Path>(1);
		for (TableItem item : items) {
			if (item.getChecked()) {
				checkedItems.add(Paths.get(item.getText()));
			}
		}
		return checkedItems;
	}
}
