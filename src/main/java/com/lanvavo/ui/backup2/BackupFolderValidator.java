/*
 * Checks one candidate backup folder before the panel adds it, showing warning or confirmation
 * dialogs on the owner's shell along the way. The caller builds a validator, calls validate once,
 * then reads getFailed and getErrorMessage. Each rejection goes through showError or setError,
 * which set failed and store a short header as the error message. A path is rejected when it is
 * not a directory, when it or an ancestor is already in the backed-up list, when it does not
 * exist, or when it is a filesystem root and the user declines.
 */
package com.lanvavo.ui.backup2;

import com.lanvavo.files.FileUtil;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.util.StringUtils;

import java.nio.file.Path;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class BackupFolderValidator {

	/**
	 * False until validate or setError runs; setError sets it and a validate that passes every
	 * check clears it.
	 */
	private boolean failed;
	private Shell shell;
	private String requestedPath;
	private CommonProtos.FilePath folderPath;
	private boolean entireDrive;
	/**
	 * Paths already backed up, compared with Path.equals, so a match needs the same form of path
	 * as the resolved candidate.
	 */
	private List<Path> backedUpPaths;
	/**
	 * When false, a folder already covered by the backup is rejected silently, without a dialog.
	 */
	private boolean warnIfAdded;

	public BackupFolderValidator(Composite owner, String requestedPath, CommonProtos.FilePath folderPath, List<Path> backedUpPaths, boolean warnIfAdded) {
		super();
		this.warnIfAdded = warnIfAdded;
		this.shell = owner.getShell();
		this.requestedPath = requestedPath;
		this.folderPath = folderPath;
		this.backedUpPaths = backedUpPaths;
	}

	public boolean getFailed() {
		return failed;
	}

	/**
	 * Returns this so the call can be chained. Checks run in order: directory, already covered,
	 * filesystem root; the first that fails ends the method with failed set.
	 */
	public BackupFolderValidator validate() {
		Path normalizedPath = resolvePath();

		try {
			if (!FileUtil.isDirectory(normalizedPath)) {
				return showError("Files cannot be added to backup. You have to add a folder.", "Can only add folders.");
			}

			// Example: with /home/a in the list, adding /home/a/docs finds /home/a and gets the
			// longer message naming both; adding /home/a itself finds the same path and gets the
			// short message.
			Path alreadyBacked = findBackedUpAncestor(normalizedPath);
			if (alreadyBacked != null) {
				// Parent is already added
				if (warnIfAdded) {
					// Is it just the current one?
					if (StringUtils.pathsEqual(alreadyBacked, normalizedPath)) {
						return showError("This folder is already being backed up.", "Folder already added.");
					}

					return showError("This folder is already being backed up.\nYou are trying to add: " + requestedPath + ".\nThis folder is part of: " + alreadyBacked.toString() + ".",
							"Folder already added.");
				}

				// When warnIfAdded is false, the failure is recorded without showing a dialog.
				setError("Folder already added.");
				return this;
			}

			entireDrive = false;
			// Once the path is resolved to an absolute real path, only a filesystem root such as /
			// has no parent.
			if (normalizedPath.getParent() == null) {
				if (!confirmAddition("You have chosen to backup your entire hard-drive. This will be very time-consuming and can potentially make your computer slower.")) {
					setError("Choose entire hard-drive.");
					return this;
				} else {
					entireDrive = true;
				}
			}
		} catch (Exception e) {
			// A not-found exception from any check above becomes a "does not exist" warning; every
			// other exception propagates to the caller.
			if (FileUtil.isNotFound(e)) {
				return showError("The folder you are trying to do backup of does not exist.", "Folder does not exist.");
			}
			throw e;
		}

		// Reached only when every check passed, including a confirmed whole-drive addition.
		this.failed = false;
		return this;
	}

	/**
	 * toRealPath needs the path to exist and follows symbolic links; if it throws, the error is
	 * logged and the unresolved path is returned so the checks in validate still run on it.
	 */
	private Path resolvePath() {
		Path path = FilePathHelper.toPath(this.folderPath);
		try {
			return path.toRealPath().normalize();
		} catch (Exception e) {
			logger.error("Failed to normalize backup path.", e);
			return path;
		}
	}

	private final static Logger logger = LoggerFactory.getLogger(BackupFolderValidator.class);

	/**
	 * The path is resolved again here so the dialog shows the same form the checks used. Returns
	 * this so validate can return the call directly.
	 */
	private BackupFolderValidator showError(String message, String header) {
		Path path = resolvePath();
		String folderPathString = path.toString();
		// The path line is appended only when the message does not already contain it, e.g. the
		// subfolder message that quotes requestedPath.
		if (!StringUtils.isNullOrBlank(folderPathString) && !message.contains(folderPathString)) {
			String fileOrFolderPrefix = "Folder";
			// Labels the line "File" only for something that exists and is not a directory; a
			// missing path keeps the "Folder" label.
			if (FileUtil.exists(path) && !FileUtil.isDirectory(path)) {
				fileOrFolderPrefix = "File";
			}
			message += "\n" + fileOrFolderPrefix + ": " + folderPathString;
		}
		UiUtils.showWarning(this.shell, message, header);
		// The short header, not the full message, becomes the error message the panel sends with
		// its tracking event.
		setError(header);
		return this;
	}

	private String errorMessage = "";

	private void setError(String error) {
		this.errorMessage = error;
		this.failed = true;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	/**
	 * Walks from the path up through getParent and returns the first entry found in backedUpPaths,
	 * so the nearest covered ancestor wins; returns null after passing the root.
	 */
	private Path findBackedUpAncestor(Path path) {
		Path current = path;
		while (current != null) {
			if (backedUpPaths.contains(current)) {
				return current;
			}
			current = current.getParent();
		}

		return null;
	}

	/**
	 * Returns true only when the user answers yes.
	 */
	public boolean confirmAddition(String message) {
		return UiUtils.showQuestion(this.shell, "Warning!", message + " Are you sure you wish to add this folder?");
	}

}
