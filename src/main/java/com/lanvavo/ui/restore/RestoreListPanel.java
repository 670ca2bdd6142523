/*
 * A Guice singleton table of running downloads, each row a restore root folder. startNewDownload
 * runs the dialog, creates the folder, tells settings to start restoring, adds a row and posts a
 * Resuming status event. Rows come from the stored root restore paths through fetchList and
 * createItem, and each path is resolved to its real path. A cancel request goes through updateItem
 * and tryCancel to removeRestore. That method drops the row and the stored path, updates the
 * status handler and hands a CancelRestoresTask to a background executor.
 */
package com.lanvavo.ui.restore;

import com.lanvavo.files.FileUtil;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.protocol.helpers.SoftwareStatusHelper;
import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.backup.DownloadTab;
import com.lanvavo.ui.backup.NotificationCompositeFactory;
import com.lanvavo.ui.dialog.NewDownloadDialog;
import com.lanvavo.ui.tables.ProgressTable;
import com.lanvavo.ui.restore2.FileKind;
import com.lanvavo.ui.restore2.FileProgressItem;
import com.lanvavo.ui.restore2.RestoredFileItem;
import com.lanvavo.ui.model.files.tree.FileNode;
import com.lanvavo.ui.status.restore.RestoreStatusView;
import com.lanvavo.util.StringUtils;
import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;

@Singleton
public class RestoreListPanel extends ProgressTable {

  private final Provider<NewDownloadDialog> dialogProvider;

  @Inject
  protected RestoreListPanel(final DownloadTab owner, BackendClient backendClient,
      EventBus eventBus, NotificationCompositeFactory notificationCompositeFactory,
      Provider<NewDownloadDialog> dialogProvider) {
    super(owner, backendClient, eventBus, notificationCompositeFactory, RestoreStatusView.getInstance());
    this.dialogProvider = dialogProvider;
    final Table table = getTable();
    setupTable(table);
    addKeyHandlers();
  }

  @Override
  protected String getEmptyMessage() {
    // With the item name this reads "No download is running. Click to start a download of your
    // backed up files!". Clicking the message calls onMessageClick, which starts the new-download
    // flow.
    return "No " + getItemName() + " is running.\n\n" +
        "Click to start a " + getItemName()
        + " of your backed up files!";
  }

  @Override
  protected int getTableStyle() {
    return SWT.MULTI;
  }

  @Override
  protected void onSelectionChanged() {}

  @Override
  protected ClientAPIProtos.FileStatus buildFileStatus() {
    return ClientAPIProtos.FileStatus.Restoring;
  }

  @Override
  protected ClientAPIProtos.FilePathInfoList fetchList() {
    return settings.getRootRestorePaths();
  }

  /**
   * Returns true for every row, so isItemReady reports every row as ready.
   */
  protected boolean canCancel(RestoredFileItem item) {
    return true;
  }

  @Override
  protected String getMenuText(boolean enabled) {
    if (enabled) {
      return "Cancel " + getItemName();
    }
    return null;
  }

  protected void tryCancel(RestoredFileItem item, final boolean force) {
    if (item == null) {
      return;
    }
    // A restore still in StartingRestore cannot be cancelled. The user gets an error dialog and
    // the row stays.
    if (item.getEstimatedProgress().getStatus() == ClientAPIProtos.FileStatus.StartingRestore) {
      UiUtils.showError(
          getShell(),
          "You cannot cancel a "
              + getItemName()
              + " while it is starting.\nPlease wait until it has started and try again.",
          "Cannot cancel " + getItemName() + ".");
      return;
    }
    removeRestore(item);
  }

  private String getItemName() {
    return "download";
  }

  @Override
  protected void createContent() {
    host.createComposite(this, 3);
  }

  @Override
  protected void createStatusHandler(EventBus eventBus) {
    statusHandler = new RestoreProgressPanel(this, settings, eventBus);
  }

  @Override
  protected void createButtons() {
    final Button button = new Button(this, SWT.NONE);
    button.setText("Start new " + getItemName() + "...");
    button.addSelectionListener(new NewRestoreListener(this));
    // Makes Enter open the new-download flow.
    button.getShell().setDefaultButton(button);
  }

  @Override
  protected void refreshItems(final boolean showList) {
    super.refreshItems(showList);
    // An emptied list stops the status and resets its timer while the status action is shown. A
    // non-empty list resets the timer only when the list is hidden.
    if (isEmpty()) {
      if (!statusHandler.isActionHidden()) {
        statusHandler.onStopped();
        statusHandler.resetTimer();
      }
    } else {
      if (!showList) {
        statusHandler.resetTimer();
      }
    }
  }

  @Override
  protected void applyStatus(ClientAPIProtos.ProgressStatus progressStatus) {}

  @Override
  protected String getTitle() {
    return "";
  }

  @Override
  protected void onMessageClick() {
    startNewDownload();
  }

  @Override
  protected FileProgressItem createItem(CommonProtos.FilePath filePath) {
    return toRestoreEntry(filePath);
  }

  protected RestoredFileItem toRestoreEntry(CommonProtos.FilePath filePath) {
    // toRealPath resolves symlinks and relative parts, so rows use the real location of each
    // restore. A path that cannot be resolved turns into a RuntimeException, and every row is
    // created as a directory item.
    final Path path = FilePathHelper.toPath(filePath);
    final Path realPath;
    final CommonProtos.FilePath realFilePath;
    try {
      realPath = path.toRealPath();
      realFilePath = FilePathHelper.create(realPath);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return new RestoredFileItem(realFilePath, FileKind.DIRECTORY, settings, statusHandler.getStatusModel());
  }

  /**
   * Runs the new-download flow. It gets a destination and node from the dialog, creates the
   * folder, starts the restore, adds a row and posts Resuming. With a null path or node, nothing
   * is started.
   */
  final void startNewDownload() {
    try {
      final NewDownloadDialog dialog = dialogProvider.get();
      StringUtils.sleep(100);

      dialog.prepare();
      final Path path = dialog.getPath();
      if (path != null) {
        // The destination folder is created before the restore starts, so the restore has an
        // existing target.
        FileUtil.ensureDirectory(path);
        final FileNode fileNode = dialog.getFileNode();
        if (fileNode != null) {
          try {
            settings.startRestore(fileNode, path);
            addPath(FilePathHelper.create(path));
            refresh();
            postEvent(SoftwareStatusHelper.createRestoreStatusEvent(ClientAPIProtos.SoftwareStatus.Resuming));
          } catch (Exception e) {
            logger.error("Unable to add path to restore", CommonProtos.LogType.UIGroups,
                CommonProtos.LogSubType.Restore, CommonProtos.Severity.Severity6, e);
          }
        }
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private void removeRestore(RestoredFileItem item) {
    removeItem(item);
    settings.removeRootRestorePath(item.getFilePath());
    // isEmpty is checked after the row is removed, so removing the last row stops the status;
    // otherwise the handler is reset.
    if (isEmpty()) {
      statusHandler.onStopped();
    } else {
      statusHandler.reset();
    }
    refresh();
    try {
      // If the real path cannot be resolved, for example because the folder no longer exists, no
      // cancel task is scheduled and the error is only logged.
      Path realPath = item.getPath().toRealPath();
      OneTimeThreadPoolExecutor.getInstance().execute(new CancelRestoresTask(this, realPath));
    } catch (IOException e) {
      logger.error("Unable to get real path of restore before deleting", e);
    }
  }

  @Override
  protected void updateItem(FileProgressItem item, boolean force) {
    // Every item update is treated as a cancel request.
    tryCancel((RestoredFileItem) item, force);
  }

  @Override
  protected boolean isItemReady(FileProgressItem item) {
    return canCancel((RestoredFileItem) item);
  }
}
