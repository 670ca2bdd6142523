package com.lanvavo.ui.sharedspace;

/**
 * Tells on the "Get more space" link which page it opens, from the widget's showInviteLink flag.
 */
class InviteLinkUpdater implements Runnable {
    final SharedSpaceWidget widget;

    InviteLinkUpdater(SharedSpaceWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        // createLinkLabel gives no link where the platform cannot browse.
        if (widget.moreSpaceLink == null || widget.moreSpaceLink.isDisposed()) {
            return;
        }
        widget.moreSpaceLink.setToolTipText(widget.showInviteLink
                ? "Invite your friends to get more backup space"
                : "Upgrade your account to get more backup space");
    }
}
