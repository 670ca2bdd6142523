/*
 * Lists the user's linked computers in a read-only combo, with Unlink and Clean up buttons that
 * act on the selected one. The node list comes from backupService.getAllUserNodes and is reloaded
 * through UiUtils.callInBackground at construction, after an unlink is confirmed, and on each
 * UserNodesUpdateEvent. A selection change runs NodeSelectionListener, which calls
 * updateUnlinkEnabled and updateCleanUpEnabled. Unlink is enabled only for a node other than the
 * local one. Clean up is disabled for other nodes; for the local node a background backup-node
 * check decides. The helper listeners and callables reach this widget's state through its
 * package-private fields.
 */
package com.lanvavo.ui.sharedspace;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.ui.UiUtils;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.ui.backup.PreferencesTab;
import com.lanvavo.ui.tables.AutoPackComposite;
import com.lanvavo.ui.widgets.ColoredButton;
import com.lanvavo.ui.widgets.ColoredLink;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

@Singleton
public class LinkedComputersWidget extends AutoPackComposite {

    private static final Logger LOG = LoggerFactory.getLogger(LinkedComputersWidget.class);

    private final ColoredButton unlinkButton;
    final ComboViewer nodeCombo;
    final BackendClient backupService;
    final ColoredButton cleanUpButton;

    @Inject
    public LinkedComputersWidget(PreferencesTab tab, BackendClient backupService) {
        super(tab);
        this.backupService = backupService;
        GridLayout layout = (GridLayout) getLayout();
        // Four columns hold, in creation order, the combo, the Unlink button, the Clean up button
        // and the help link.
        layout.numColumns = 4;

        // Spans two columns of the parent grid and fills horizontally without growing vertically.
        setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false, 2, 1));
        setText("Linked computers");

        nodeCombo = new ComboViewer(this, SWT.READ_ONLY);
        nodeCombo.getControl().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        // ArrayContentProvider lets the viewer take an array or collection of nodes as input, and
        // NodeLabelProvider turns each Node into a short label.
        nodeCombo.setContentProvider(ArrayContentProvider.getInstance());
        nodeCombo.setLabelProvider(new NodeLabelProvider(this, backupService));

        nodeCombo.addSelectionChangedListener(new NodeSelectionListener(this));

        unlinkButton = new ColoredButton(this, SWT.NULL);
        unlinkButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        unlinkButton.setText("Unlink");
        unlinkButton.setToolTipText("Unlink this computer from your Vaultly account");
        unlinkButton.addSelectionListener(new UnlinkListener(this));

        cleanUpButton = new ColoredButton(this, SWT.NULL);
        cleanUpButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
        cleanUpButton.setText("Clean up");
        cleanUpButton.setToolTipText("Remove files that was been deleted from your backup to free up backup space");
        cleanUpButton.addSelectionListener(new CleanUpListener(this));

        ColoredLink questionMarkLink =
                UiUtils.createLinkLabel(this, "?", "http://support.vaultly.example/customer/portal/articles/1209428-how-automatic-backup-works", 1, SWT.NO_FOCUS | SWT.LEFT);
        questionMarkLink.setToolTipText("Read more about removing deleted files");
        questionMarkLink.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
        // The first load is started only after the combo and both buttons exist.
        reloadNodes();
    }

    /**
     * The recycle bin is emptied only if the user accepts; declining does nothing.
     */
    final void confirmCleanUp() {
        boolean accept =
                UiUtils.showQuestion(this.getShell(), "Remove deleted files", "This will remove all your deleted files in your backup. Are you sure you wish to continue?");
        if (accept) {
            backupService.emptyRecycleBin();
        }
    }

    /**
     * With no selection or a remote node the button is disabled at once. For the local node this
     * method leaves the enabled state to CleanUpEnabledCallback, which receives the result of
     * CleanUpEnabledCallable's backup-node check.
     */
    final void updateCleanUpEnabled() {
        CommonProtos.Node selectedNode = getSelectedNode();
        boolean isThisComputer = selectedNode != null && isThisComputer(selectedNode);
        if (isThisComputer) {
            UiUtils.callInBackground(new CleanUpEnabledCallable(this), new CleanUpEnabledCallback(this));
            return;
        }
        cleanUpButton.setEnabled(false);
    }

    /**
     * Compares the node's id with the backend's local node id; a null node counts as not this
     * computer.
     */
    private boolean isThisComputer(CommonProtos.Node node) {
        return node != null && node.getId().equals(backupService.getLocalNodeId());
    }

    /**
     * Asks for confirmation naming the node, then passes NodeRemovalCallable and
     * NodeRemovalCallback, with the composite's shell, to callInBackground. The node reload is
     * requested as soon as the removal has been handed off, not after its result arrives.
     */
    void confirmUnlink(Composite composite, CommonProtos.Node node) {
        Shell shell = composite.getShell();
        boolean accept = UiUtils.showQuestion(shell, "Uninstall " + node.getName() + " and remove its backup?",
                "Are you sure you want to uninstall Vaultly from " + node.getName() + "? This will remove all its backed up files. It cannot be undone!"
        );
        if (accept) {
            UiUtils.callInBackground(new NodeRemovalCallable(this, node), new NodeRemovalCallback(this, shell));
            reloadNodes();
        }
    }

    /**
     * Searches a fresh getNodes result for the given id and confirms unlinking the first match; an
     * id that matches no node is only logged.
     */
    public void unlinkNode(Composite composite, CommonProtos.NodeID nodeID) {
        for (CommonProtos.Node node : getNodes()) {
            if (node.getId().equals(nodeID)) {
                confirmUnlink(composite, node);
                return;
            }
        }
        LOG.info("Trying to remove a non-existent node!", CommonProtos.LogType.UIGroups, CommonProtos.LogSubType.Restore, nodeID);
    }

    /**
     * Each call queries the backend again; nothing is cached here.
     */
    final List<CommonProtos.Node> getNodes() {
        return backupService.getAllUserNodes(false, false, true);
    }

    /**
     * Guava event-bus handler: any update of the user's nodes triggers a full reload.
     */
    @Subscribe
    public void onUserNodesUpdate(ClientAPIProtos.UserNodesUpdateEvent userNodesUpdateEvent) {
        reloadNodes();
    }

    /**
     * Reloading is asynchronous: NodeListCallable and NodeListCallback go to callInBackground, and
     * this method returns without touching the combo.
     */
    private void reloadNodes() {
        UiUtils.callInBackground(new NodeListCallable(this), new NodeListCallback(this));
    }

    /**
     * The local computer can never be unlinked from here, and an empty selection also disables the
     * button.
     */
    final void updateUnlinkEnabled() {
        CommonProtos.Node selectedNode = this.getSelectedNode();
        boolean enabled = selectedNode != null && !this.isThisComputer(selectedNode);
        unlinkButton.setEnabled(enabled);
    }

    /**
     * Returns null when the selection is empty. Otherwise returns its first element, cast to
     * Node.
     */
    final CommonProtos.Node getSelectedNode() {
        ISelection selection = nodeCombo.getSelection();
        if (selection.isEmpty()) {
            return null;
        }
        return (CommonProtos.Node) ((IStructuredSelection) selection).getFirstElement();
    }
}
