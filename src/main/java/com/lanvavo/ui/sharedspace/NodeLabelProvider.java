/*
 * Builds the combo labels. A Node shows its name, truncated so the whole label fits in 25
 * characters; the local node's limit is cut further to leave room for a suffix that marks it as
 * this computer. Any other element falls back to LabelProvider's default text.
 */
package com.lanvavo.ui.sharedspace;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.util.StringUtils;

import org.eclipse.jface.viewers.LabelProvider;

class NodeLabelProvider extends LabelProvider {
    final LinkedComputersWidget widget;
    final BackendClient backupService;

    NodeLabelProvider(LinkedComputersWidget widget, BackendClient backupService) {
        this.widget = widget;
        this.backupService = backupService;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof CommonProtos.Node) {
            CommonProtos.Node node = (CommonProtos.Node) element;
            String name = node.getName();
            int maxAllowed = 25;
            String thisComputerText = " (this computer)";
            boolean isThisComputer = node.getId().equals(this.backupService.getLocalNodeId());
            if (isThisComputer) {
                // The suffix is 16 characters, so truncate gets a limit of 25 - 16 = 9 for the
                // local node and 25 for any other node.
                maxAllowed -= thisComputerText.length();
            }
            name = StringUtils.truncate(name, maxAllowed, false);
            if (isThisComputer) {
                name += thisComputerText;
            }
            return name;
        }
        return super.getText(element);
    }
}
