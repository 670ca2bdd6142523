/*
 * Carries a title, a message and a URL to the UI thread and applies them with applyContent, which
 * also picks the font and sets up click handling.
 */
package com.lanvavo.ui.backup;

class ShowTextRunnable implements Runnable {

    private final NotificationComposite owner;
    private final String title;
    private final String text;
    private final String url;

    ShowTextRunnable(final NotificationComposite owner, final String title, final String text, final String url) {
        this.owner = owner;
        this.title = title;
        this.text = text;
        this.url = url;
    }

    @Override
    public void run() {
        owner.applyContent(title, text, url);
    }

}
