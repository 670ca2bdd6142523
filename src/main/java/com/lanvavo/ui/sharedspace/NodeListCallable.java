package com.lanvavo.ui.sharedspace;

import java.util.concurrent.Callable;

/**
 * Fetches the account's computers. The result goes to NodeListCallback.
 */
class NodeListCallable implements Callable<Object> {
    final LinkedComputersWidget widget;

    NodeListCallable(LinkedComputersWidget widget) {
        this.widget = widget;
    }

    @Override
    public Object call() {
        return widget.getNodes();
    }
}
