/*
 * Calls getRecommendedPaths when queued after an add batch where every path failed; the returned
 * set is not kept.
 */
package com.lanvavo.ui.backup2;

import com.lanvavo.filesystem.PlatformPaths;

class FolderRecommendationTask implements Runnable {

	final BackupFoldersPanel panel;

	FolderRecommendationTask(BackupFoldersPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		PlatformPaths.getInstance().getRecommendedPaths();
	}
}
