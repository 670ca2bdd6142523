package com.lanvavo.ui.login;

/**
 * Runnable that ViewSwitchListener posts asynchronously; it calls switchView on that listener's
 * switcher on the UI thread.
 */
class ViewSwitchTask implements Runnable {
    final ViewSwitchListener listener;

     ViewSwitchTask(final ViewSwitchListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        this.listener.switcher.switchView();
    }
}
