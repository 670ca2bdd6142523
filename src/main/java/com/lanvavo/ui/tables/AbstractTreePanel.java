/*
 * Abstract base for a panel that shows file nodes in a JFace TreeViewer, stacked with a message
 * pane that takes the tree's place when there is nothing to show. loadTreeAsync builds the root
 * through LoadRootCallable, hands it to the viewer through LoadCallback, and starts a refresh
 * loop: scheduleRefresh posts a RefreshTask, which calls refreshTree and then schedules the next
 * one, until the panel is disposed. Each refresh picks the message or the tree through
 * updateMessage, calls the subclass hooks onTreeUpdated and onSelectionChanged, and refreshes the
 * viewer. Subclasses supply the tree style, root, columns, texts, and the rules for refreshing and
 * matching.
 */
package com.lanvavo.ui.tables;

import com.lanvavo.logging.PathLogFormatter;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.ui.Images;
import com.lanvavo.ui.ResultCallback;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.backup.NotificationCompositeFactory;
import com.lanvavo.ui.support.PlatformFactory;
import com.lanvavo.ui.model.files.tree.node.FileTreeNode;
import com.lanvavo.ui.model.files.tree.node.NodeComparator;
import com.lanvavo.ui.model.files.tree.node.NodeLabelProvider;
import com.lanvavo.ui.model.files.tree.node.NodeTreeContentProvider;
import com.lanvavo.util.BackoffCounter;
import com.lanvavo.util.Pair;
import com.lanvavo.util.StringUtils;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;

public abstract class AbstractTreePanel<T extends FileTreeNode<T>> extends PanelComposite {
  static final Logger logger = LoggerFactory.getLogger(AbstractTreePanel.class);
  /**
   * Read once when the class loads, so scheduleRefresh ignores later changes to the log level,
   * while refreshTree asks the logger on every call.
   */
  private static boolean debugLogging = logger.isDebugEnabled();
  /**
   * Held by LoadRootCallable while it assigns root.
   */
  final Object updateLock = new Object();
  /**
   * Held by each RefreshTask for one whole refresh and the scheduling of the next.
   */
  final Object refreshLock = new Object();
  /**
   * refreshTree forces a refresh when this counter's tick returns true, and updateBackoff keeps
   * its period between 1 and 31.
   */
  private final BackoffCounter backoff = new BackoffCounter(1);
  protected final Tree tree;
  protected final Label emptyLabel;

  protected final Composite stackPane;
  protected final Composite messagePane;
  final TreeViewer viewer;
  protected final BackendClient backendClient;
  protected final NotificationCompositeFactory model;
  /**
   * Keyed by a pair of node paths; it keeps at most 100000 nodes and drops an entry 15 minutes
   * after it was last read or written.
   */
  protected final Cache<Pair<ClientAPIProtos.NodeFilePath, ClientAPIProtos.NodeFilePath>, T> nodeCache =
      CacheBuilder.newBuilder().maximumSize(100000).expireAfterAccess(15, TimeUnit.MINUTES).build();
  /**
   * The visibility seen at the last refreshTree call.
   */
  protected boolean treeVisible = false;
  private final Composite treePane;
  private final StackLayout stackLayout;
  /**
   * Assigned by LoadRootCallable and null until then; refreshTree shows the empty text while it is
   * null.
   */
  FileTreeNode root;

  protected AbstractTreePanel(Composite parent, BackendClient backendClient, NotificationCompositeFactory model) {
    super(parent);
    this.backendClient = backendClient;
    this.model = model;

    // initTree runs before the tree, the viewer and the panes are assigned, so a subclass must not
    // reach them from it.
    initTree();
    GridLayout gridLayout = (GridLayout) getLayout();
    gridLayout.numColumns = 3;

    // The stack pane spans all three columns and three rows and takes spare space in both
    // directions.
    final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 3);

    stackLayout = new StackLayout();
    stackPane = new Composite(this, SWT.NONE);
    stackPane.setLayoutData(gridData);

    Rectangle bounds = stackPane.getBounds();
    stackPane.setSize(bounds.width, bounds.height);

    // The stack holds the message pane and the tree pane, and updateMessage chooses which of them
    // is on top.
    stackPane.setLayout(stackLayout);

    messagePane = new Composite(stackPane, SWT.CENTER | SWT.BORDER | SWT.FILL);
    final GridLayout layout = new GridLayout(1, false);
    messagePane.setLayout(layout);
    final GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    messagePane.setLayoutData(layoutData);

    messagePane.addMouseListener(new TreeMessageClickListener(this));

    Label headerLabel = new Label(messagePane, SWT.TRANSPARENT);
    GridData headerData = new GridData(SWT.LEFT, SWT.TOP, true, false);
    // Fixed height for the header row, which may hold the arrow image.
    headerData.heightHint = 93;
    headerLabel.setLayoutData(headerData);

    emptyLabel = new Label(messagePane, SWT.CENTER);
    emptyLabel.setFont(UiUtils.getMediumFont());
    emptyLabel.setForeground(UiUtils.getDarkGray());
    emptyLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));

    treePane = new Composite(stackPane, SWT.NONE);
    viewer = new TreeViewer(treePane, getTreeStyle() | SWT.BORDER);
    tree = viewer.getTree();
    tree.setForeground(UiUtils.getDarkGray());

    // The message pane and its labels take the tree's background, so both panes show the same
    // color.
    Color background = tree.getBackground();
    messagePane.setBackground(background);
    headerLabel.setBackground(background);
    if (hasPlaceholderImage()) {
        Image image = Images.getArrowBlueIcon();
        image.setBackground(background);
        headerLabel.setImage(image);
    }
    emptyLabel.setBackground(background);
    String emptyText = getEmptyText();
    // The empty text shows at first, because no root is loaded yet.
    updateMessage(emptyText);

    treePane.setLayout(
        createLayout());

    // Hash lookup makes the viewer map elements to items by equals and hashCode, so nodes need
    // consistent implementations of both.
    viewer.setUseHashlookup(true);
    viewer.setContentProvider(new NodeTreeContentProvider());
    viewer.setLabelProvider(new NodeLabelProvider());
    viewer.setComparator(new NodeComparator());

    layout(true);

    getTree().addSelectionListener(new TreeSelectionListener(this));


    // Columns are repacked on expand and collapse only where the platform reports support for
    // this.
    if (PlatformFactory.getPlatform().supportsTreeColumnAutoResize()) {
      ColumnResizeListener resizeListener = new ColumnResizeListener(this);
      /* listen to the events that change the tree state */
      getTree().addListener(SWT.Collapse, resizeListener);
      getTree().addListener(SWT.Expand, resizeListener);
    }
  }

  protected abstract int getTreeStyle();

  protected abstract void handleClick();

  protected abstract String getEmptyText();
  protected abstract boolean hasPlaceholderImage();


  protected abstract String getNoSelectionText();

  // Shows the message pane with the given text, or the tree when the text is blank.
  private void updateMessage(String message) {
    Control old = stackLayout.topControl;
    boolean changed = false;
    // A blank message keeps the last label text, hidden behind the tree.
    if (StringUtils.isBlank(message)) {
      if (stackLayout.topControl != treePane) {
        stackLayout.topControl = treePane;
      }
    } else {
      String before = emptyLabel.getText();
      emptyLabel.setText(message);
      changed = !message.equals(before);
      if (stackLayout.topControl != messagePane) {
        stackLayout.topControl = messagePane;
      }
    }
    // Layout runs again only when the text or the top control changed; the first call always runs
    // it, because topControl starts out null.
    if (changed || stackLayout.topControl != old) {
      stackPane.layout();
      messagePane.layout();
    }

  }

  protected void loadTreeAsync() {
    Callable<Boolean> callable = new LoadRootCallable(this);
    ResultCallback<Boolean> callback = new LoadCallback(this);
    UiUtils.callInBackground(callable, callback);

    Display display = UiUtils.getDisplay();
    // The first refresh runs 100 ms later, whether or not loading has finished, and every
    // RefreshTask then schedules the next one.
    scheduleRefresh(display, 100);
  }

  protected abstract void onSelectionChanged();

  protected FileTreeNode getRoot() {
    return root;
  }

  protected abstract void initTree();

  protected abstract TreeColumnLayout createLayout();

  /**
   * Display.timerExec runs the RefreshTask on the display thread after delay milliseconds.
   */
  void scheduleRefresh(final Display display, int delay) {
    if (debugLogging) {
      logger.debug("refreshTreeInBackground", CommonProtos.LogType.UIGroups, CommonProtos.LogSubType.Refresh, "timerDelay=" + delay);
    }
    display.timerExec(delay, new RefreshTask(this, display));
  }

  /**
   * Work happens only while the tree is undisposed and the backoff ticked, shouldRefresh returns
   * true or the panel is visible, so a hidden panel refreshes only on ticks or on demand.
   */
  synchronized void refreshTree() {
    try {
      // updateBackoff needs this tick result, so the tick comes before the period changes.
      boolean ticked = backoff.tick();
      boolean visible = isVisible();
      updateBackoff(ticked, visible);
      boolean refreshNeeded = ticked || shouldRefresh();
      if (!tree.isDisposed() && (refreshNeeded || visible)) {
        if (logger.isDebugEnabled()) {
          logger.debug("Refreshing tree", CommonProtos.LogType.UIGroups, CommonProtos.LogSubType.Refresh,
              PathLogFormatter.format(tree.toString(), new Object[0]), PathLogFormatter.count(tree.getItemCount()));
        }
        // This shadows the field. With no root the empty text is shown. With a root whose
        // priority 0 children are empty, the no-selection text is shown. Otherwise the
        // message is blank, which shows the tree.
        FileTreeNode root = getRoot();
        String message = getEmptyText();
        if (root != null) {
          if (StringUtils.isEmpty(root.getChildrenWithPriority(0))) {
            message = getNoSelectionText();
          } else {
            message = "";
          }
        }
        updateMessage(message);
        onTreeUpdated();
        onSelectionChanged();
        // Checked again because the subclass hooks have run since the first check.
        if (!this.tree.isDisposed()) {
          // Passing true also updates the labels of every element, not just the structure.
          viewer.refresh(true);
        }
      }
    } catch (Throwable e) {
      logger.error("Exception when calling forceTreeRefresh", CommonProtos.LogType.UIGroups, CommonProtos.LogSubType.Refresh, e);
    }
  }

  // While visible the refresh period is reset to 1; otherwise it grows by one step up to 31.
  private void updateBackoff(boolean ticked, boolean visible) {
    this.treeVisible = visible;
    if (visible) {
      backoff.setPeriod(1);
    } else if (ticked) {
      // For example, a hidden call that ticked at period 5 sets 6, one at 31 stays at 31, and a
      // hidden call without a tick leaves the period unchanged.
      int offset = backoff.getPeriod();
      offset = Math.min(31, offset + 1);
      backoff.setPeriod(offset);
    }
  }

  protected abstract boolean shouldRefresh();

  protected abstract void onTreeUpdated();

  protected Tree getTree() {
    return tree;
  }

  protected TreeViewer getViewer() {
    return viewer;
  }

  @SuppressWarnings("unchecked")
  protected List<T> getItems() {
    List<T> result = new ArrayList<>();
    IStructuredSelection selection= (IStructuredSelection) viewer.getSelection();
    Object[] array = selection.toArray();
    for (Object item : array) {
      result.add((T) item);
    }
    return result;
  }

  public FileTreeNode getFirstItem() {
    List items = getItems();
    // Returns null when nothing is selected.
    return items == null || items.size() == 0 ? null : (FileTreeNode) items.get(0);
  }

  protected abstract T createRoot(TreeViewer viewer);

  /**
   * Adds the context menu and a key listener that refreshes the selected items when Delete is
   * released.
   */
  protected void setupTree(final Tree tree) {
    createPopupMenu(tree);

    tree.addKeyListener(new TreeDeleteKeyListener(this));
  }

  /**
   * Calls updateItem on each selected node when canRefresh allows it; by default both hooks allow
   * everything and do nothing.
   */
  protected void refreshItems(boolean skipExpanded) {
    if (canRefresh(skipExpanded)) {
      List items = getItems();
      for (Object item : items) {
        updateItem((FileTreeNode) item, skipExpanded);
      }
    }
  }

  @SuppressWarnings("UnusedParameters")
  protected boolean canRefresh(boolean skipExpanded) {
    return true;
  }

  private void createPopupMenu(Tree tree) {
    MenuManager mgr = new MenuManager("#PopupMenu");
    // The menu is emptied before each showing, so PopupMenuListener must fill it every time.
    mgr.setRemoveAllWhenShown(true);

    mgr.addMenuListener(new PopupMenuListener(this));

    Menu menu = mgr.createContextMenu(tree);
    tree.setMenu(menu);
  }

  @SuppressWarnings("UnusedParameters")
  protected void updateItem(FileTreeNode item, boolean skipExpanded) {
  }

  /**
   * Returns true for an empty list, and stops at the first item that matches rejects.
   */
  boolean allMatch(List<T> items) {
    for (FileTreeNode item : items) {
      if (!matches(item)) {
        return false;
      }
    }
    return true;
  }

  @SuppressWarnings("UnusedParameters")
  protected abstract boolean matches(FileTreeNode item);

  @SuppressWarnings("UnusedParameters")
  String describe(boolean skipDeleted) {
    return null;
  }


}
