/*
 * Shows the folders chosen for backup as a progress table and handles adding and removing them.
 * New folders arrive from the chooser dialog, drag and drop or the recommended-folders offer;
 * addPaths passes each to addPath, which checks for duplicates, runs BackupFolderValidator, checks
 * the account quota, then registers the folder with the backend, the table and the file watcher.
 * Status events feed BackupTabPanel, the status handler, and applyStatus keeps the shared
 * excludedPaths set that the excluded-files link and its dialog read and trim. The helper
 * listeners and tasks in this package hold a reference to this panel and call back into it.
 */
package com.lanvavo.ui.backup2;

import com.lanvavo.files.FileUtil;
import com.lanvavo.filesystem.PlatformPaths;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.ClientAPIProtos.BackupStatusEvent;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.protocol.helpers.ProgressStatusHelper;
import com.lanvavo.protocol.helpers.ProtocolBuffersHelper;
import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.backup.BackupTab;
import com.lanvavo.ui.backup.NotificationCompositeFactory;
import com.lanvavo.ui.backup.PreferencesTab;
import com.lanvavo.ui.dialog.DirectoryChooser;
import com.lanvavo.ui.sharedspace.LinkedComputersWidget;
import com.lanvavo.ui.tables.ProgressTable;
import com.lanvavo.ui.restore2.FileKind;
import com.lanvavo.ui.restore2.FileProgressItem;
import com.lanvavo.ui.restore2.UploadedFileItem;
import com.lanvavo.ui.status.backup.BackupStatusView;
import com.lanvavo.ui.widgets.ColoredButton;
import com.lanvavo.ui.widgets.ColoredLink;
import com.lanvavo.util.StringUtils;
import com.github.segmentio.models.EventProperties;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Guice creates one instance, so the counters and the excluded set below are shared by every place
 * that injects the panel.
 */
@Singleton
public class BackupFoldersPanel extends ProgressTable<UploadedFileItem> {

    private final Provider<LinkedComputersWidget> linkedComputersProvider;
    /**
     * Overridable excluded paths from the latest progress status; replaced by applyStatus and
     * trimmed when the excluded-files dialog closes.
     */
    HashSet<CommonProtos.FilePath> excludedPaths;
    private ColoredButton removeButton;
    ColoredLink excludedFilesButton;
    /**
     * Counts addPaths batches in which no path was added.
     */
    private int failedAddCount = 0;
    /**
     * Set once the recommended-folders question has been asked, which keeps that question to at
     * most once per panel.
     */
    private boolean recommendationsShown = false;

    @Inject
    public BackupFoldersPanel(
            BackupTab parent,
            BackendClient settings,
            EventBus statusEventBus,
            PreferencesTab preferences,
            Provider<LinkedComputersWidget> linkedComputersProvider,
            NotificationCompositeFactory notificationCompositeFactory
    ) {
        super(parent, settings, statusEventBus, notificationCompositeFactory, BackupStatusView.getInstance());
        this.linkedComputersProvider = linkedComputersProvider;
        setupTable(this.getTable());
        addKeyHandlers();
        onSelectionChanged();
        addDropTarget(this);
        excludedPaths = new HashSet<>(1);
        // Activating the window again interrupts the table loader through ShellActivatedListener.
        getShell().addShellListener(new ShellActivatedListener(this));
    }

    private void addDropTarget(Composite composite) {
        // Accepts file drops onto the panel in default, move or copy mode; FolderDropListener
        // turns them into addPaths calls.
        DropTarget dropTarget = new DropTarget(composite, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
        dropTarget.setTransfer(new Transfer[]{FileTransfer.getInstance()});
        dropTarget.addDropListener(new FolderDropListener(this));
    }

    /**
     * Sends one analytics event with the source and the number of folders added in a batch.
     */
    public void trackAddedPaths(String kind, int numberOfPaths) {
        EventProperties properties = new EventProperties();
        properties.put("Source", kind);
        properties.put("NumberOfBackupPathsAdded", numberOfPaths);
        this.settings.trackEvent("Adding backup path", properties);
    }

    @Override
    protected void createStatusHandler(EventBus statusEventBus) {
        // The status handler is a BackupTabPanel bound to this panel and the same event bus.
        this.statusHandler = new BackupTabPanel(this, settings, statusEventBus);
    }

    @Override
    protected void createContent() {
        host.createComposite(this, 3);
    }

    @Override
    protected void createButtons() {
        ColoredButton addButton = new ColoredButton(this, SWT.NONE);
        addButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
        addButton.setText("Add folder to backup...");
        addButton.setFocus();
        addButton.addSelectionListener(new AddFolderButtonListener(this));

        this.removeButton = new ColoredButton(this, SWT.NONE);
        this.removeButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
        this.removeButton.setText("Remove from backup");
        this.removeButton.addSelectionListener(new RemoveFolderButtonListener(this));

        // The link stays hidden until applyStatus reports excluded paths.
        this.excludedFilesButton = UiUtils.createLinkLabel(this, "Handle excluded files", new ExcludedFilesButtonListener(this), 1, SWT.RIGHT);
        this.excludedFilesButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
        this.excludedFilesButton.setVisible(false);
    }

    protected UploadedFileItem createFileItem(CommonProtos.FilePath filePath) {
        // Every backup entry is shown as a directory item sharing the status handler's model.
        return new UploadedFileItem(filePath, FileKind.DIRECTORY, settings, this.statusHandler.getStatusModel());
    }

    @Override
    protected int getTableStyle() {
        // MULTI lets several rows be selected at once.
        return SWT.NO_REDRAW_RESIZE | SWT.MULTI;
    }

    @Override
    protected void onSelectionChanged() {
        // Enablement follows the count from getItems: null or an empty list disables the remove
        // button.
        List items = getItems();
        // Remove is enabled only while rows are selected.
        this.removeButton.setEnabled(items != null && items.size() > 0);
    }

    /**
     * The row first shows the deleting state and is redrawn, then the backend forgets the path,
     * the file watcher stops and the row is removed; a null item does nothing.
     */
    private void deleteItem(UploadedFileItem item) {
        if (item != null) {
            item.applyProgress(ProgressStatusHelper.DELETING);
            refresh();

            CommonProtos.FilePath filePath = item.getFilePath();
            settings.removeBackupPath(filePath);
            FileUtil.unwatch(FilePathHelper.toPath(filePath));
            removeItem(item);
            refresh();
            onSelectionChanged();
            // Clears the status handler's pending work once the folder is gone.
            this.statusHandler.clearPending();
        }
    }

    /**
     * The chosen directories go through addPaths with "Folder dialog" as the analytics source.
     */
    public void openAddFolderDialog(Composite owner, boolean warnIfAdded) {
        settings.trackEvent("Opening add backup path windows");
        addPaths(owner, DirectoryChooser.chooseDirectories(owner, this.settings, "Choose what to backup", "Choose what to backup.",
                "Add folder to backup", true, false, false, false, true, true), "Folder dialog", warnIfAdded);
    }

    /**
     * Returns true only when the folder was actually added; blank input, a folder already in the
     * table, a failed validation, a refused quota prompt or any exception all return false.
     */
    public boolean addPath(Composite owner, String folderPathString, boolean warnIfAdded) {
        if (!StringUtils.isNullOrBlank(folderPathString)) {
            try {
                CommonProtos.FilePath folderPath = FilePathHelper.create(folderPathString);
                // A folder already listed is skipped without a dialog or tracking event, even when
                // warnIfAdded is true.
                if (containsPath(folderPath)) {
                    return false;
                }

                // Lists.transform gives a lazy view that maps each table item to its Path through
                // PathFunction, so the validator sees the current items without a copy being
                // built.
                BackupFolderValidator validator = new BackupFolderValidator(owner, folderPathString, folderPath, Lists.transform(this.items, new PathFunction(this)), warnIfAdded);
                validator.validate();

                if (validator.getFailed()) {
                    settings.trackEvent("Backup path not added: " + validator.getErrorMessage());
                    return false;
                }

                // The quota check runs only after validation, so a rejected folder never leads to
                // the unlink prompt.
                if (!ensureBackupAllowed(owner)) {
                    return false;
                }

                addBackupPath(folderPath);
                return true;
            } catch (Exception e) {
                // Any exception while creating, validating or adding the path is logged and
                // reported as not added.
                this.logger.error("Error while adding the backup-path", CommonProtos.LogType.UIGroups, CommonProtos.LogSubType.Add, CommonProtos.Severity.Severity5, e);
                return false;
            }
        }

        settings.trackEvent("Backup path not added: no path selected");
        return false;
    }

    /**
     * Returns true at once when the quota allows backup. Otherwise the user may agree to unlink
     * every node returned by getAllUserNodes, after which true is returned without fetching the
     * quota again; declining tracks the refusal and returns false.
     */
    private boolean ensureBackupAllowed(Composite owner) {
        if (!settings.fetchQuotaStatus().getIsBackupAllowed()) {
            if (UiUtils.showQuestion(owner.getShell(), "Only one backup computer allowed", "With a free account you can only do backup from one computer.\nDo you wish to remove your backup from your other computer and start a backup from this instead?\nWARNING: This cannot be undone!")) {
                List<CommonProtos.Node> allUserNodes = this.settings.getAllUserNodes(true, true, false);
                for (CommonProtos.Node allUserNode : allUserNodes) {
                    this.linkedComputersProvider.get().unlinkNode(owner, allUserNode.getId());
                }
            } else {
                settings.trackEvent("Backup path not added: not allowed");
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the row, registers the path with the backend, redraws and updates the remove button,
     * then starts watching the whole folder tree.
     */
    private void addBackupPath(CommonProtos.FilePath filePath) {
        addPath(filePath);
        settings.addBackupPath(filePath);
        refresh();
        onSelectionChanged();

        FileUtil.watchRecursive(FilePathHelper.toPath(filePath));
    }

    @Override
    protected boolean shouldRefresh(boolean force) {
        // A non-forced refresh always proceeds; a forced one asks the user first and proceeds only
        // on yes.
        return !force || UiUtils.showQuestion(getShell(), "Are you sure?", "This will delete the backup you have done of these files. Are you sure you wish to continue?");
    }

    @Override
    protected String getTitle() {
        return "Loading your backup...";
    }

    @Override
    protected void onMessageClick() {
        openAddFolderDialog(this, true);
    }

    @Override
    protected String getEmptyMessage() {
        return "Nothing on this computer is backed up yet.\n\nClick and choose what to backup!";
    }

    @Override
    protected ClientAPIProtos.FilePathInfoList fetchList() {
        return settings.getAllBackupPaths();
    }

    /**
     * Excluded items are neither removable nor ready.
     */
    protected boolean isRemovable(UploadedFileItem item) {
        return !item.isExcluded();
    }

    @Override
    protected String getMenuText(boolean remove) {
        if (remove) {
            return "Don't back this up";
        }
        return "Back this up";
    }

    /**
     * remove true deletes the whole backup entry through deleteItem; false adds the item's path to
     * the backend white list. A null item does nothing.
     */
    public void setItemBackedUp(UploadedFileItem item, boolean remove) {
        if (item == null) {
            return;
        }
        Path path = item.getPath();
        if (remove) {
            deleteItem(item);
        } else {
            settings.addWhiteListPath(path);
        }
        refresh();
    }

    @Override
    protected ClientAPIProtos.FileStatus buildFileStatus() {
        return ClientAPIProtos.FileStatus.Uploading;
    }

    @Override
    protected void applyStatus(final ClientAPIProtos.ProgressStatus progressStatus) {
        // Skips the update when nothing is stored and nothing is reported, so no UI task is queued
        // for each such status.
        if (excludedPaths.size() == 0 && progressStatus.getOverridableExcludedFilePathsCount() == 0) {
            return;
        }
        // The set is replaced, not merged. Example: three stored paths and a status reporting none
        // leave the set empty, and the link is hidden.
        excludedPaths.clear();
        if (progressStatus.getOverridableExcludedFilePathsCount() > 0) {
            excludedPaths.addAll(progressStatus.getOverridableExcludedFilePathsList());
        }
        updateExcludedButton(excludedPaths);
    }

    void updateExcludedButton(HashSet<CommonProtos.FilePath> paths) {
        // Runs later on the UI thread; the updater gets this same set, not a copy, so it sees its
        // contents as they are when it runs.
        UiUtils.runAsync(new ExcludedButtonUpdater(this, paths));
    }

    @Override
    protected void refreshItems(boolean isEnabling) {
        // After the superclass refresh, an empty table stops the status handler and resets its
        // timer unless its action is hidden; a non-empty table resets the timer only when not
        // enabling.
        super.refreshItems(isEnabling);
        if (isEmpty()) {
            if (!this.statusHandler.isActionHidden()) {
                this.statusHandler.onStopped();
                this.statusHandler.resetTimer();
            }
        } else if (!isEnabling) {
            this.statusHandler.resetTimer();
        }
    }

    /**
     * Adds each path in turn and counts successes. A batch with at least one success is tracked; a
     * batch where all fail counts as a failure and may lead to the offer to add recommended
     * folders.
     */
    final void addPaths(Composite folderWindow, Collection<String> files, String kind, boolean warnIfAdded) {
        int numberOfPaths = 0;
        for (String file : files) {
            if (addPath(folderWindow, file, warnIfAdded)) {
                numberOfPaths++;
            }
        }
        if (numberOfPaths > 0) {
            trackAddedPaths(kind, numberOfPaths);
        } else {
            failedAddCount++;

            // Queues a FolderRecommendationTask, which calls getRecommendedPaths.
            OneTimeThreadPoolExecutor.getInstance().enqueue(new FolderRecommendationTask(this));

            // The offer is made only while the backend reports no backup paths at all.
            ClientAPIProtos.FilePathInfoList currentBackupPaths = this.settings.getAllBackupPaths();
            //Suggest some paths if the user has not added any yet

            if (ProtocolBuffersHelper.isNullOrEmpty(currentBackupPaths) || currentBackupPaths.getPathsCount() == 0) {
                // failedAddCount was just incremented, so this holds from the first failed batch;
                // once asked, recommendationsShown stays true whatever the answer.
                if (failedAddCount >= 1 && !recommendationsShown) {
                    Set<Path> recommendedPaths = PlatformPaths.getInstance().getRecommendedPaths();
                    if (!StringUtils.isNullOrEmpty(recommendedPaths)) {
                        //Lets do so if the user is allowed to do backup
                        if (settings.fetchQuotaStatus().getIsBackupAllowed()) {
                            if (UiUtils.showQuestion(
                                    this.getShell(),
                                    "Add recommended folders?",
                                    "Looks like you might need some help choosing what folders to backup.\nDo you want us to add some recommended folders for you?"
                            )) {
                                // Recommended folders skip BackupFolderValidator and go straight
                                // to addBackupPath.
                                if (ensureBackupAllowed(folderWindow)) {
                                    for (Path recommendedPath : recommendedPaths) {
                                        CommonProtos.FilePath folderPath = FilePathHelper.create(recommendedPath);
                                        addBackupPath(folderPath);
                                    }
                                    trackAddedPaths("Recommended paths", recommendedPaths.size());
                                }
                            }
                            recommendationsShown = true;
                        }
                    }
                }
            }
            settings.trackEvent("Backup path not added: no path selected");
        }
    }

    /**
     * Every backup status event refreshes the table; a Resuming status also interrupts the loader.
     */
    @Subscribe
    public void onBackupStatus(BackupStatusEvent event) {
        refresh();
        if (event.getStatus() == ClientAPIProtos.SoftwareStatus.Resuming) {
            interruptLoader();
        }
    }

    @Override
    protected void updateItem(FileProgressItem item, boolean remove) {
        // The cast holds because createItem builds only UploadedFileItem rows.
        setItemBackedUp((UploadedFileItem) item, remove);
    }

    @Override
    protected boolean isItemReady(FileProgressItem item) {
        return isRemovable((UploadedFileItem) item);
    }

    @Override
    protected UploadedFileItem createItem(CommonProtos.FilePath filePath) {
        return createFileItem(filePath);
    }
}
