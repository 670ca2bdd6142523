package com.lanvavo.ui.sharedspace;

import com.lanvavo.protocol.CommonProtos;

import java.util.concurrent.Callable;

/**
 * Asks the backend to remove a computer from the account. The result goes to NodeRemovalCallback.
 */
class NodeRemovalCallable implements Callable<Object> {
    final LinkedComputersWidget widget;
    final CommonProtos.Node node;

    NodeRemovalCallable(LinkedComputersWidget widget, CommonProtos.Node node) {
        this.widget = widget;
        this.node = node;
    }

    @Override
    public Object call() {
        return widget.backupService.deleteNode(node.getId());
    }
}
