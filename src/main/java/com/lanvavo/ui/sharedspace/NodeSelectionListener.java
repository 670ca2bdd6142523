package com.lanvavo.ui.sharedspace;

import org.eclipse.c.i.bn;
import org.eclipse.c.i.cd;

/**
 * Re-evaluates the Unlink button on each event passed to a.
 */
class NodeSelectionListener implements bn {
    final LinkedComputersWidget widget;

    NodeSelectionListener(LinkedComputersWidget widget) {
        this.widget = widget;
    }

    @Override
    public void a(cd event) {
        this.widget.updateUnlinkEnabled();
    }
}
