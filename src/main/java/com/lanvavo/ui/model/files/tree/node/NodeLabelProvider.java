/*
 * Table labels for tree nodes: column 0 shows the node's icon and label, and every other column
 * gets null.
 */
package com.lanvavo.ui.model.files.tree.node;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class NodeLabelProvider implements ITableLabelProvider {

   public Image getColumnImage(Object element, int columnIndex) {
      switch (columnIndex) {
         case 0:
            return ((FileTreeNode) element).getIcon();
         default:
            return null;
      }
   }

   public String getColumnText(Object element, int columnIndex) {
      switch (columnIndex) {
         case 0:
            return ((FileTreeNode) element).getLabel();
         default:
            return null;
      }
   }

   /**
    * Listeners are not stored, so no label-change events are ever sent.
    */
   public void addListener(ILabelProviderListener listener) {
   }

   public void dispose() {
   }

   public void removeListener(ILabelProviderListener listener) {
   }

   /**
    * Returning false tells the viewer that no property change needs a relabel.
    */
   public boolean isLabelProperty(Object element, String property) {
      return false;
   }

}
