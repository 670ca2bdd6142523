package com.lanvavo.ui.tables;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.progress.ProgressAggregator;
import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.ui.Images;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.PostEventTask;
import com.lanvavo.ui.backup.NotificationCompositeFactory;
import com.lanvavo.ui.restore2.FileItemComparator;
import com.lanvavo.ui.restore2.FileLabelProvider;
import com.lanvavo.ui.restore2.FileProgressItem;
import com.lanvavo.ui.status.StatusDisplay;
import com.lanvavo.ui.widgets.ColoredLabel;
import com.lanvavo.util.IntervalTimer;
import com.lanvavo.util.StringUtils;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Base for a tab that lists file progress items. A stack layout shows either a message panel or
 * the table. A daemon loader thread updates item progress in the background.
 */
public abstract class ProgressTable<T extends FileProgressItem> extends PanelComposite {
    // Stack layout used for two views for the table section: 1 - message label, 2 - table + action bar
    private final StackLayout stack;
    private final Composite stackHolder, messagePanel, tableArea;

    // Label for when the table is empty - tells the user what to do
    private final ColoredLabel messageLabel;
    private final ColoredLabel messageIcon;
    public final BackendClient settings;

    protected final EventBus eventBus;
    protected final NotificationCompositeFactory host;
    protected final org.eclipse.swt.widgets.Table table;

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Written by UpdateViewTask with the table's visibility and read by the loader thread to pick
     * fast or slow sleep times, hence volatile.
     */
    protected volatile boolean tableVisible = false;

    final StatusDisplay progressSource;
    final boolean debugEnabled = this.logger.isDebugEnabled();
    protected AbstractProgressPanel statusHandler;
    /**
     * Guarded by synchronizing on the list itself. Other threads read it through snapshotItems.
     */
    protected List<T> items;
    final TableViewer viewer;
    volatile boolean scheduled = false;
    final private Thread loaderThread;
    /**
     * True only while the loader thread sleeps, so interruptLoader cuts a sleep short rather than
     * a progress update.
     */
    volatile boolean waitingForProgress = false;
    /**
     * UpdateViewTask starts a reload whenever this timer reports its interval has elapsed, even
     * when no reload was requested.
     */
    final IntervalTimer recentLoads = new IntervalTimer(1000);
    final Object lock = new Object();

    /**
     * Visible-table tuning: sleep equals average update time times ratioFactor, clamped between
     * loaderDelayMs and maxSleepMs. For example, a 200 ms average gives 2400 ms.
     */
    static int loaderDelayMs = 1500, maxSleepMs = 15000, ratioFactor = 12;
    /**
     * Hidden-table tuning: a 200 ms average times 50 gives 10000 ms, exactly the floor. These
     * statics are shared by every table.
     */
    static int slowDelayMs = 10000, slowMaxSleepMs = 60000, slowRatio = 50;

    /**
     * Creates the tab's ui contents and base entities. Sets default selection and performs initial update of ui elements.
     */
    protected ProgressTable(final Composite parent, final BackendClient settings, final EventBus eventBus, final NotificationCompositeFactory host,
                            final StatusDisplay progressSource) {
        super(parent);
        this.settings = settings;
        this.eventBus = eventBus;
        this.host = host;
        this.progressSource = progressSource;

        // Default layout
        final GridLayout layout = (GridLayout) this.getLayout();
        // Three columns; the stack holder below spans all of them.
        layout.numColumns = 3;
        this.setLayout(layout);

        // Additions by subclasses
        this.createContent();
        this.createStatusHandler(eventBus);
        this.createButtons();

        // Overview list for the root items
        this.items = new ArrayList<T>();

        // Stack layout used for the two views for the table section: 1 - label, 2 - table + action bar
        this.stack = new StackLayout();
        this.stackHolder = new PanelComposite(this);
        this.stackHolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        this.stackHolder.setSize(this.stackHolder.getBounds().width, this.stackHolder.getBounds().height);
        this.stackHolder.setLayout(this.stack);

        // Message panel
        this.messagePanel = new PanelComposite(this.stackHolder);
        this.messagePanel.setLayout(new GridLayout(1, false));
        this.messagePanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        this.messagePanel.addMouseListener(new MessagePanelClickListener(this));

        this.messageIcon = new ColoredLabel(this.messagePanel, SWT.TRANSPARENT);
        final GridData layoutData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        // Reserves a fixed 93 pixel height for the icon row.
        layoutData.heightHint = 93;
        this.messageIcon.setLayoutData(layoutData);
        this.messageIcon.addMouseListener(new MessageIconClickListener(this));

        this.messageLabel = new ColoredLabel(this.messagePanel, SWT.CENTER);
        this.messageLabel.setFont(UiUtils.getMediumFont());
        this.messageLabel.setForeground(UiUtils.getDarkGray());
        this.messageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        this.messageLabel.addMouseListener(new MessageLabelClickListener(this));

        // Table area
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        // A width hint of 1 keeps the table's preferred width from widening the parent, while the
        // fill grab still expands it.
        data.widthHint = 1;
        this.tableArea = new PanelComposite(this.stackHolder);
        this.tableArea.setLayoutData(data);

        // Table - add columns and layout
        this.viewer = new TableViewer(this.tableArea, this.getTableStyle());
        this.viewer.setUseHashlookup(true);
        this.viewer.setContentProvider(ArrayContentProvider.getInstance());
        this.viewer.setLabelProvider(new FileLabelProvider());
        this.viewer.setComparator(new FileItemComparator());
        this.table = this.viewer.getTable();
        this.table.setLinesVisible(false);
        // Paints every erased row's bounds in the default color before the item is drawn.
        this.table.addListener(SWT.EraseItem, new TableBackgroundPainter(this));
        this.table.addSelectionListener(new TableSelectionListener(this));

        this.table.setHeaderVisible(true);
        this.table.setForeground(UiUtils.getDarkGray());
        // Must run after the table exists, because it adds the columns and returns the layout for
        // tableArea.
        this.tableArea.setLayout(this.createColumns());

        // Show the items in the viewer
        this.viewer.setInput(this.items);

        // Event handlers
        this.registerEvents(eventBus);
        // statusHandler is assigned only by subclasses, so createStatusHandler must set it before
        // this registration; UpdateViewTask also calls it.
        eventBus.register(this.statusHandler);

        // Starts on the message panel showing the title, until the first update chooses between
        // message and table.
        this.setMessage(this.getTitle());

        // Update the content of the files and the progress bar
        this.loaderThread = new Thread(new ProgressLoaderThread(this));
        // A daemon thread, so the endless loader loop does not keep the JVM running after the UI
        // exits.
        this.loaderThread.setDaemon(true);
        this.loaderThread.start();
        this.scheduleUpdate(true, true, true);
    }

    protected void refresh() {
        // Reloads items and re-lays out the table without starting another periodic update chain.
        this.scheduleUpdate(false, true, true);
    }

    /**
     * @param scheduleNext  schedule the next update after this one
     * @param reloadItems   reload the progress items
     * @param relayoutTable re-layout the table
     */
    void scheduleUpdate(final boolean scheduleNext, final boolean reloadItems, final boolean relayoutTable) {

        final UpdateViewTask task = new UpdateViewTask(this, relayoutTable, reloadItems, scheduleNext);
        UiUtils.runAsync(task);
    }

    @SuppressWarnings("boxing")
    void layoutTable() {
        // The viewer's grandparent is laid out so the layout propagates to its children
        this.viewer.getControl().getParent().getParent().layout(true, true);
    }

    @SuppressWarnings("boxing")
    final void updateView() {
        // The arrow icon is set once, on the first empty state, and kept afterwards; only then is
        // its parent re-laid out.
        if (this.isEmpty()) {
            this.setMessage(this.getEmptyMessage());
            if (this.messageIcon.getImage() == null) {
                this.messageIcon.setImage(Images.getArrowBlueIcon());
                this.messageIcon.getParent().layout();
            }
        } else {
            // An empty message makes setMessage switch to the table area.
            this.setMessage("");
        }
    }

    /**
     * Aggregates the progress of all items.
     *
     * @return the aggregated progress status.
     */
    ClientAPIProtos.ProgressStatus buildStatus() {

        // Works on a copy, so the loader and UI threads can change items while the status is
        // aggregated.
        final List<T> items = this.snapshotItems();

        final ProgressAggregator aggregator = new ProgressAggregator();
        for (final FileProgressItem item : items) {
            aggregator.addStatus(item.getEstimatedProgress(), item.getFilePath().getPath());
        }
        return aggregator.getProgress(this.buildFileStatus());
    }

    protected void addPath(final CommonProtos.FilePath path) {
        final T item = this.createItem(path);
        synchronized (this.items) {
            this.items.add(item);
        }
        // Each new item gets one immediate progress update on the pool rather than waiting for the
        // loader loop.
        OneTimeThreadPoolExecutor.getInstance().execute(new InitialProgressTask(this, item));
    }

    final void reconcileItems() {
        OneTimeThreadPoolExecutor.getInstance().execute(new PathReconciler(this));
    }

    protected void removeItem(final FileProgressItem item) {
        synchronized (this.items) {
            this.items.remove(item);
        }
    }


    @SuppressWarnings("boxing")
    protected boolean isEmpty() {
        return this.items.isEmpty();
    }

    /**
     * @return a copy of the items list
     */
    protected List<T> snapshotItems() {
        List<T> listCopy;
        synchronized (this.items) {
            // The copy is taken under the list's monitor, so callers can iterate it while others
            // add or remove items.
            listCopy = new ArrayList<T>(this.items);
        }
        return listCopy;
    }

    /**
     * Check if a file is in the list
     *
     * @param filePath to check
     * @return true if in list, false otherwise.
     */
    @SuppressWarnings("boxing")
    protected boolean containsPath(final CommonProtos.FilePath filePath) {
        for (final FileProgressItem target : this.snapshotItems()) {
            // Compared with Objects.equals, so two null paths count as a match.
            if (Objects.equals(target.getFilePath(), filePath)) {
                return true;
            }
        }
        return false;
    }

    protected void setupTable(final org.eclipse.swt.widgets.Table table) {
        this.createMenu(table);
        table.addKeyListener(new TableDeleteKeyListener(this));
    }

    /////////////////////////////////////////////////
    //Menu etc.
    /////////////////////////////////////////////////

    private void createMenu(final org.eclipse.swt.widgets.Table table) {
        final MenuManager actionMenu = new MenuManager("#PopupMenu");
        actionMenu.setRemoveAllWhenShown(true);
        actionMenu.addMenuListener(new TableMenuListener(this));
        table.setMenu(actionMenu.createContextMenu(table));
    }

    public TableColumnLayout createColumns() {

        // Create the first column left-aligned and add text
        final TableColumn fileColumn = new TableColumn(this.table, SWT.LEFT);
        fileColumn.setText("Folder");
        // Create the second column
        final TableColumn progressColumn = new TableColumn(this.table, SWT.RIGHT);
        progressColumn.setText("Progress");

        // Layout for containing table
        final TableColumnLayout columnLayout = new TableColumnLayout();

        // Column weights
        columnLayout.setColumnData(fileColumn, new ColumnWeightData(85, 300, false));
        columnLayout.setColumnData(progressColumn, new ColumnWeightData(15, 100, false));
        return columnLayout;
    }

    protected void addKeyHandlers() {
        this.viewer.addDoubleClickListener(new OpenOrShowFilesListener(this));
    }
    ///////////////////////////////////////////
    //Abstract methods
    ///////////////////////////////////////////


    //Header

    /**
     * Returns the text shown in the message panel when the table is created.
     *
     * @return the label as text
     */
    protected abstract String getTitle();

    /**
     * When the message panel or its labels are clicked, this method executes the tab's action.
     */
    protected abstract void onMessageClick();

    /**
     * Text to display when the list of items is empty, tells the user how to correct this.
     *
     * @return message to display
     */
    protected abstract String getEmptyMessage();

    //Menus

    /**
     * Posts an event to the event bus from the pool: a subscriber that waits for the UI thread
     * while it handles a backend event would otherwise deadlock with a post made on the UI thread.
     *
     * @param event to raise into event bus
     */
    protected void postEvent(final Object event) {
        OneTimeThreadPoolExecutor.getInstance().enqueue(new PostEventTask(this.eventBus, event));
    }


    ////////////////////////////////////////////
    ////Fetching and  nodes
    ////////////////////////////////////////////

    protected List<T> getItems() {
        final List<T> nodes = new ArrayList<T>();
        // The selected items of the viewer, in its order; each element is cast to T without a check.
        final Object[] objects = ((IStructuredSelection) this.viewer.getSelection()).toArray();
        for (final Object object : objects) {
            nodes.add((T) object);
        }
        return nodes;
    }

    /**
     * @return the list of file path infos.
     */
    protected abstract ClientAPIProtos.FilePathInfoList fetchList();

    /**
     * Creates a table item for the given path.
     */
    protected abstract T createItem(CommonProtos.FilePath path);

    /**
     * Adds the rows above the status strip (the notification bar).
     */
    protected abstract void createContent();

    /**
     * Creates the status strip and assigns statusHandler.
     */
    protected abstract void createStatusHandler(EventBus eventBus);

    /**
     * Adds the action buttons above the table.
     */
    protected abstract void createButtons();


    ////////////////////////////////////////////////
    ///////Handling progress
    ////////////////////////////////////////////////

    /**
     * @return the file status used when aggregating the progress
     */
    protected abstract ClientAPIProtos.FileStatus buildFileStatus();

    /**
     * @param progress aggregated from file progress
     */
    protected abstract void applyStatus(ClientAPIProtos.ProgressStatus progress);

    /**
     * The SWT style of the table. Called from the constructor, so it must not depend on subclass
     * fields that are set after super() returns.
     */
    protected abstract int getTableStyle();

    public Table getTable() {
        return this.table;
    }

    protected abstract void onSelectionChanged();

    protected void refreshItems(final boolean scheduled) {
        // shouldRefresh always returns true here; subclasses can override it to skip a pass.
        if (this.shouldRefresh(scheduled)) {
            final List<T> items = this.getItems();
            for (final FileProgressItem item : items) {
                this.updateItem(item, scheduled);
            }
        }
    }

    protected boolean shouldRefresh(final boolean scheduled) {
        return true;
    }

    /**
     * Returns true for an empty list.
     */
    boolean allItemsReady(final List<T> items) {
        for (final FileProgressItem item : items) {
            if (!this.isItemReady(item)) {
                return false;
            }
        }
        return true;
    }

    public void interruptLoader() {
        // Interrupts only while the loader has waitingForProgress set, which it does just around
        // its sleeps.
        if (!this.waitingForProgress) {
            return;
        }
        this.loaderThread.interrupt();
    }

    private void setMessage(final String text) {

        boolean textChanged = false;
        final Control previous = this.stack.topControl;

        // Non-empty text shows the message panel; null or empty text shows the table area.
        if (!StringUtils.isNullOrEmpty(text)) {
            final String oldText = this.messageLabel.getText();
            this.messageLabel.setText(text);
            textChanged = !text.equals(oldText);
            this.stack.topControl = this.messagePanel;

            // No message, so display the table area
        } else {
            this.stack.topControl = this.tableArea;
        }
        // Layout is skipped when neither the text nor the top control changed, so repeated updates
        // cause no relayout.
        if (!textChanged && this.stack.topControl == previous) {
            return;
        }
        this.stackHolder.layout();
        this.messagePanel.layout();
    }

    protected abstract String getMenuText(boolean ready);

    protected abstract void updateItem(FileProgressItem item, boolean scheduled);

    protected abstract boolean isItemReady(FileProgressItem item);

    protected void registerEvents(final EventBus eventBus) {
        eventBus.register(this);
    }
}
