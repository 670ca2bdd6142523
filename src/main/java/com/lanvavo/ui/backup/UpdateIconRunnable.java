/*
 * Runs updateIcon on the UI thread so the icon matches the owner's current notification type.
 */
package com.lanvavo.ui.backup;

class UpdateIconRunnable implements Runnable {

    private final NotificationComposite owner;

    UpdateIconRunnable(final NotificationComposite owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.updateIcon();
    }

}
