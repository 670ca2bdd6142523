/*
 * Sorts tree nodes by kind in reverse enum order, so ROOT comes before NODE, then DIRECTORY, FILE
 * and RECYCLE_BIN, then by case-insensitive name.
 */
package com.lanvavo.ui.model.files.tree.node;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class NodeComparator extends ViewerComparator {

   public NodeComparator() {
   }

   public int compare(Viewer viewer, Object o1, Object o2) {
      FileTreeNode node1 = (FileTreeNode) o1;
      FileTreeNode node2 = (FileTreeNode) o2;

      // Arguments are swapped so later enum constants sort first.
      int result = node2.getKind().compareTo(node1.getKind());
      if (result != 0) {
         return result;
      }

      return node1.getName().compareToIgnoreCase(node2.getName());
   }
}
