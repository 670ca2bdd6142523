/*
 * Tab positions in the main folder, in the order the tabs are added, so each ordinal is the index
 * passed to setSelection.
 */
package com.lanvavo.ui.backup;

public enum TabIndex {
	BackupTabIndex, RestoreTabIndex, PreferencesTabIndex
}
