/*
 * Builds the restore browser's tree of backed-up files for a JFace TreeViewer. createRoot stores
 * the shared static cache and then builds a root whose children are the user's computers, or the
 * contents of the only computer when there is just one. Each computer lists the backend's restore
 * paths for it plus a deleted-files entry, and every deeper entry asks the backend for its own
 * child paths. Every node registers itself in the shared cache while it is being constructed, so
 * createRoot must run before any other FileNode is built.
 */
package com.lanvavo.ui.model.files.tree;

import com.lanvavo.protocol.ClientAPIProtos.FilePathInfo;
import com.lanvavo.protocol.ClientAPIProtos.NodeFilePath;
import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.protocol.CommonProtos.Node;
import com.lanvavo.protocol.CommonProtos.NodeID;
import com.lanvavo.protocol.helpers.NodeFilePathHelper;
import com.lanvavo.ui.model.files.tree.node.FileTreeNode;
import com.lanvavo.ui.model.files.tree.node.NodeKind;
import com.lanvavo.util.Pair;
import com.google.common.cache.Cache;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;

public class FileNode extends FileTreeNode<FileNode> {

	private final String name;
	/**
	 * Shared by every FileNode and read by the base constructor through getCache, so it has to be
	 * set before the first node exists.
	 */
	private static Cache<Pair<NodeFilePath, NodeFilePath>, FileNode> cache;
	
	private FileNode(FileNode parent, NodeID owningNodeID, String name, FilePath filePath, NodeKind kind, TreeViewer viewer, boolean isInRecycledBin) {
		super(parent, NodeFilePathHelper.create(owningNodeID, filePath, isInRecycledBin), kind, viewer);
		
		this.name = name;
	}

	@Override
	public Cache<Pair<NodeFilePath, NodeFilePath>, FileNode> getCache() {
		
		return cache;
	}
	
	@Override
	public String getLabel() {
		String result;
		
		if (isNode()) {
			result = name;
		} else if (isRecycleBin()) {
			result = "Deleted files";
		} else {
			result = getDisplayPath().toString();
		}
		
		return result;
	}
	
	@Override
	protected boolean isCacheable() {
		return true;
	}
	
	FileNode createChild(NodeFilePath nodeFilePath, NodeKind kind) {
		// The child takes over this node's name, but getLabel reads name only for NODE entries,
		// and those are built by childFromNode instead.
		FileNode result = new FileNode(this, nodeFilePath.getOwningNodeId(), name, 
				nodeFilePath.getFilePath(), kind, viewer, nodeFilePath.getIsInRecycleBin());
		
		return result;
	}
	
	public static FileNode createRoot(Cache<Pair<NodeFilePath, NodeFilePath>, FileNode> cache, TreeViewer viewer) {
		// Assigned before the root is constructed, because the base constructor synchronizes on
		// getCache() and synchronizing on a null cache throws.
		FileNode.cache = cache;
		FileNode result = new FileNode(null, NodeID.getDefaultInstance(), "",
				FilePath.getDefaultInstance(), NodeKind.ROOT, viewer, false);
		
		// Loads the computers on this thread (the root has no parent, so loadRootChildren runs)
		// and schedules a preload three levels deep.
		result.getDefaultChildren();
		return result;
	}

	private FileNode childFromNode(Node node) {
		
		NodeID nodeID = node.getId();
		
		// Computer entries carry an empty file path and are outside the bin; their children come
		// from the backend's paths under that node.
		FileNode result = new FileNode(this, nodeID, node.getName(), 
				FilePath.getDefaultInstance(), NodeKind.NODE, viewer, false);
		
		return result;
	}
	
	@Override
	protected List<FileNode> loadRootChildren() {
		boolean nodeOnly = true;
		boolean paired = false;
		boolean pairedWithCurrent = false;
		
		List<Node> nodes = getApplication().getAllUserNodes(nodeOnly, 
				paired, pairedWithCurrent);
		
		List<FileNode> result;
		// A single node is skipped and its children are shown directly
		if (nodes.size() == 1) {
			FileNode child = childFromNode(nodes.get(0));
			// Depth 0 keeps the preload small: schedulePreload skips it entirely once the cache
			// holds 2,000 or more entries.
			result = child.getChildrenWithPriority(0);
		} else {
			// With no nodes at all this loop adds nothing and the root shows an empty list.
			result = new ArrayList<>();
			for (Node node : nodes) {
				FileNode child = childFromNode(node);
				result.add(child);
			}
		}

		return result;
	}

	@Override
	protected List<FileNode> loadSubChildren() {
		
		List<FileNode> result = new ArrayList<>();
		
		addPathChildren(result);
		if (isNode()) {
			// Every computer gets a deleted-files entry with an empty path and the recycle-bin
			// flag set, so its children are requested from inside the bin.
			addChild(result, FilePath.getDefaultInstance(), NodeKind.RECYCLE_BIN, true);
		}
		
		return result;
	}
	
	/**
	 * The node the chosen path is restored from.
	 */
	public NodeID getNodeId() {
		return getOwningNodeId();
	}

	/**
	 * The attribute part of this entry's FilePathInfo: whether it is a folder. Only plain files
	 * are not; computer, bin and folder entries all hold children.
	 */
	public boolean isFolder() {
		return getKind() != NodeKind.FILE;
	}

	/**
	 * A restore goes to a new or empty destination folder, so nothing there is overwritten.
	 */
	public boolean isOverwriteAllowed() {
		return false;
	}

	@Override
	protected Image getOverlayImage() {
		// With no overlay, getIcon keeps the first base icon it builds for this entry.
		return null;
	}
	
	private void addPathChildren(List<FileNode> result) {

		for (FilePathInfo filePathInfo : getApplication().getRestoreChildPaths(getNodeFilePath()).getPathsList()) {
			NodeKind kind = getNodeKind(filePathInfo);
			FilePath filePath = filePathInfo.getFilePath();
			// Children keep this node's owner and recycle-bin flag, so every entry below the bin
			// stays marked as in the bin.
			addChild(result, filePath, kind, isInRecycleBin());
		}
	}
	
	private void addChild(List<FileNode> result, FilePath filePath,
			NodeKind kind, boolean isInRecycledBin) {

		// The path is assembled here and split apart again by createChild, whose constructor
		// builds an equal NodeFilePath from the parts.
		NodeFilePath nodeFilePath = NodeFilePathHelper.create(getOwningNodeId(), 
				filePath, isInRecycledBin);
		
		FileNode child = createChild(nodeFilePath, kind);
		result.add(child);
	}

}
