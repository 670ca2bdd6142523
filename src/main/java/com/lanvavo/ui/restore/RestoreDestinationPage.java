/*
 * Builds the restore destination panel: a tree of backed-up files, a label showing where files
 * will be saved, a Change link and a Start restore button. The constructor lays these out in a
 * three-column grid, picks a default dated folder, sets the button state from the tree, and then
 * loads the tree asynchronously. Clicks on the Change link go through BrowseFolderListener into
 * setSelectedPath. StartRestoreListener stores the first tree item in selectedTarget and disposes
 * the shell. After that, getSelectedPath and getTarget give the chosen folder and node.
 */
package com.lanvavo.ui.restore;

import com.lanvavo.files.FileUtil;
import com.lanvavo.filesystem.PlatformPaths;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.dialog.DirectoryChooser;
import com.lanvavo.ui.tables.AbstractTreePanel;
import com.lanvavo.ui.model.files.tree.FileNode;
import com.lanvavo.ui.model.files.tree.node.FileTreeNode;
import com.lanvavo.ui.widgets.ColoredButton;
import com.lanvavo.ui.widgets.ColoredLabel;
import com.lanvavo.ui.widgets.ColoredLink;
import com.lanvavo.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class RestoreDestinationPage extends AbstractTreePanel {
  private ColoredButton startButton;
  FileNode selectedTarget;
  private ColoredLabel pathLabel;
  private String selectedPath;

  public RestoreDestinationPage(Composite parent, BackendClient backendClient) {
    super(parent, backendClient, null);
    GridLayout gl = (GridLayout) getLayout();
    // The intro label spans all three columns, so the path label, the Change link and the start
    // button share the next row.
    gl.numColumns = 3;
    getViewer().setAutoExpandLevel(2);

    final ColoredLabel label = new ColoredLabel(this, SWT.WRAP);
    label.setText(
        "Deleted files contain files that has been deleted from your backup.\n"
            + "They are completely removed automatically after 14 days.\n\n");
    GridData gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    label.setFont(UiUtils.getSmallFont());
    gd.horizontalSpan = 3;
    gd.verticalSpan = 1;
    label.setLayoutData(gd);

    createPathSection();

    createStartButton();

    setupTree(getTree());

    // This must come after createStartButton, because it writes the button's enabled state. It
    // also runs before loadTreeAsync, so the button reflects the tree as it stands before loading.
    onSelectionChanged();

    loadTreeAsync();

    final Shell shell = getShell();
    // The shell's current laid-out size becomes its minimum, so the user cannot shrink it below
    // the content.
    shell.setMinimumSize(shell.getSize().x, shell.getSize().y);
  }

  /**
   * Returns the first folder the chooser reports, or an empty string when it reports none. Callers
   * treat blank as "no choice".
   */
  final String chooseFolder() {
    List<String> paths =
        DirectoryChooser.chooseDirectories(
            this,
            backendClient,
            "Select folder",
            "Please select an empty folder to save your backed up files.",
            "Select folder as restore location",
            false,
            true,
            true,
            true,
            false,
            false);
    if (StringUtils.isEmpty(paths)) {
      return "";
    }
    return paths.get(0);
  }

  private void createPathSection() {
    pathLabel = new ColoredLabel(this, SWT.NONE);
    GridData gd = new GridData();
    gd.grabExcessHorizontalSpace = false;
    gd.horizontalSpan = 1;
    gd.verticalSpan = 1;
    pathLabel.setLayoutData(gd);

    // pathLabel must already exist here, because setSelectedPath writes to it.
    Path defaultPath = defaultRestorePath();
    setSelectedPath(defaultPath.toString());

    ColoredLink browseLink = new ColoredLink(this, SWT.NONE);
    browseLink.setText("<a href=\"\">Change</a>");
    GridData layoutData = new GridData(SWT.LEFT, SWT.BOTTOM, false, false);
    layoutData.grabExcessHorizontalSpace = false;
    layoutData.horizontalSpan = 1;
    layoutData.verticalSpan = 1;
    layoutData.verticalAlignment = SWT.BOTTOM;
    browseLink.setLayoutData(layoutData);
    browseLink.addSelectionListener(new BrowseFolderListener(this));
  }

  // Picks the first dated download folder that does not exist yet or is empty.
  private Path defaultRestorePath() {
    Path lanvavoDir = PlatformPaths.getInstance().getLanvavoDir();
    Integer counter = 1;
    String separator = "_";
    if (PlatformPaths.getInstance().allowsSymlinks()) {
      separator = " ";
    }

    String date = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());

    // Tries candidate names until one qualifies. For example, with separator "_" the candidates
    // are "Download_<date>", then "Download_<date>_2", then "Download_<date>_3". With a space
    // separator they are "Download <date>", then "Download <date> 2". An existing folder whose
    // listing throws IOException is skipped. The loop only ends when a candidate is missing or
    // empty.
    while (true) {
      String dateSuffix = "";
      if (counter > 1) {
        dateSuffix = separator + counter.toString();
      }
      Path candidate = lanvavoDir.resolve("Download" + separator + date + dateSuffix);
      if (!FileUtil.existsNoFollow(candidate)) {
        return candidate;
      } else {
        try {
          if (StringUtils.isEmpty(FileUtil.listDirectoryCached(candidate))) {
            return candidate;
          }
        } catch (IOException ignore) {
        }
      }
      counter++;
    }
  }

  /**
   * Shows the path relative to the parent of the user home. With home /home/u, "/home/u/Docs"
   * loses the prefix "/home" and then its leading separator, giving "u/Docs". The shown text is
   * then shortened to 35 characters, and the tooltip keeps the full path.
   */
  void setSelectedPath(String path) {
    String shownPath = path;
    final Path userHome = PlatformPaths.getInstance().getUserHome();
    if (userHome != null) {
      String homeStr = userHome.toString();
      Path parent = userHome.getParent();
      if (parent != null) {
        homeStr = parent.toString();
      }
      if (shownPath.startsWith(homeStr)) {
        shownPath = shownPath.substring(homeStr.length());
      }
      // The length check keeps a lone separator instead of reducing it to an empty string.
      if (shownPath.startsWith(File.separator) && shownPath.length() > 1) {
        shownPath = shownPath.substring(1);
      }
    }
    shownPath = StringUtils.abbreviate(shownPath, 35, true);
    pathLabel.setText("Your files will be saved to:\n" + shownPath);
    pathLabel.setToolTipText(path);
    // The label text changes length, so the parent is laid out again to resize the row.
    pathLabel.getParent().layout(true);
    // The full path is stored, not the shortened display text, so getSelectedPath returns the real
    // location.
    this.selectedPath = path;
  }

  public Path getSelectedPath() {
    // A blank selection yields null, so callers must check before using the path.
    if (StringUtils.isBlank(selectedPath)) {
      return null;
    }
    return Paths.get(selectedPath);
  }

  @Override
  protected int getTreeStyle() {
    return SWT.NONE;
  }

  @Override
  protected void handleClick() {}

  private void createStartButton() {
    startButton = new ColoredButton(this, SWT.NONE);
    startButton.setFont(UiUtils.getMediumFont());
    startButton.setText("Start restore");
    startButton.addSelectionListener(new StartRestoreListener(this));
    GridData layoutData =
        new GridData(SWT.RIGHT, SWT.BOTTOM, false, false);
    layoutData.horizontalSpan = 1;
    startButton.setLayoutData(layoutData);
    // Makes Enter trigger Start restore.
    getShell().setDefaultButton(startButton);
  }

  final void closeShell() {
    getShell().dispose();
  }

  @Override
  protected String getEmptyText() {
    return "Retrieving backup information...";
  }

  @Override
  protected boolean hasPlaceholderImage() {
    return false;
  }

  @Override
  protected String getNoSelectionText() {
    return "You don't have any files backed up yet.";
  }

  @Override
  protected void onSelectionChanged() {
    // The button is enabled when something is selected. Failing that, the first top-level item is
    // selected when the tree has any items. So the button is enabled exactly when the tree holds
    // at least one item.
    boolean enabled = !StringUtils.isEmpty(getItems());
    if (!enabled) {
      Tree tree = getTree();
      if (tree.getItemCount() > 0) {
        tree.setSelection(tree.getItem(0));
        enabled = true;
      }
    }
    startButton.setEnabled(enabled);
  }

  @Override
  protected void initTree() {}

  @Override
  protected TreeColumnLayout createLayout() {
    TreeColumnLayout layout = new TreeColumnLayout();
    tree.setHeaderVisible(false);
    // A single hidden-header column that takes all the width, with weight 100, minimum 100 and
    // resizable.
    layout.setColumnData(new TreeColumn(tree, SWT.NONE), new ColumnWeightData(100, 100, true));
    return layout;
  }

  @Override
  protected boolean shouldRefresh() {
    return true;
  }

  @Override
  protected void onTreeUpdated() {}

  protected FileNode createTarget(TreeViewer viewer) {
    return FileNode.createRoot(nodeCache, viewer);
  }

  /**
   * Every node is rejected here, so matches returns false for any node.
   */
  protected boolean isTargetAllowed(FileNode node) {
    return false;
  }

  public FileNode getTarget() {
    return selectedTarget;
  }

  @Override
  protected boolean matches(FileTreeNode node) {
    return isTargetAllowed((FileNode) node);
  }

  @Override
  protected FileTreeNode createRoot(TreeViewer viewer) {
    return createTarget(viewer);
  }
}
