/*
 * Holds the single RestoreStatusView, created when this holder class is first initialized.
 */
package com.lanvavo.ui.status.restore;

class RestoreStatusHolder {
    static final RestoreStatusView instance = new RestoreStatusView();
}
