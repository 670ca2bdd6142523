/*
 * Feeds a JFace tree from FileTreeNode objects. Children, parent and hasChildren all come from the
 * node itself, and the viewer's input is treated as a node whose children are the top-level
 * elements. A failure while fetching children is logged with UI-tree log types, and the viewer
 * gets null instead of an exception.
 */
package com.lanvavo.ui.model.files.tree.node;

import com.lanvavo.protocol.CommonProtos;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class NodeTreeContentProvider implements ITreeContentProvider {

   private static final Logger log = LoggerFactory.getLogger(NodeTreeContentProvider.class);

   public void dispose() {
   }


   public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
   }

   public Object[] getChildren(Object parent) {
      try {
         FileTreeNode node = (FileTreeNode) parent;
         // The cast and the node's own child fetch both sit inside the try, so a wrong element
         // type is logged here as well.
         List subfiles = node.getChildren();
         return subfiles.toArray();
      } catch (Exception e) {
         log.error("An error occurred while calling getChildren", CommonProtos.LogType.UITree, CommonProtos.LogSubType.Call, e);
         // Null rather than an empty array is what the viewer receives on failure.
         return null;
      }
   }

   public Object getParent(Object element) {
      return ((FileTreeNode) element).getParent();
   }

   public boolean hasChildren(Object element) {
      return ((FileTreeNode) element).hasChildren();
   }

   /* Just delegates to #getChildren. */
   public Object[] getElements(Object element) {
      return getChildren(element);
   }


}
