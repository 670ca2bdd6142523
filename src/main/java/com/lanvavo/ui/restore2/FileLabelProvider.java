/*
 * Table labels for progress items: column 0 shows the icon and the label with its size, column 1
 * shows the status text, and other columns show nothing.
 */
package com.lanvavo.ui.restore2;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class FileLabelProvider implements ITableLabelProvider {

   public Image getColumnImage(Object element, int columnIndex) {
      switch (columnIndex) {
         case 0:
            FileProgressItem progressItem = (FileProgressItem) element;
            return progressItem.getIcon();
         default:
            return null;
      }
   }

   /**
    * Listeners are ignored, so the viewer is never told that labels changed.
    */
   public void addListener(ILabelProviderListener listener) {
   }

   public void dispose() {
   }

   public void removeListener(ILabelProviderListener listener) {
   }

   public boolean isLabelProperty(Object element, String property) {
      return false;
   }

   public String getColumnText(Object element, int columnIndex) {
      switch (columnIndex) {
         case 0:
            FileProgressItem progressItem = (FileProgressItem) element;
            return progressItem.getLabel();
         case 1:
            // An element that is not a FileProgressItem falls through to default and gets null.
            if (element instanceof FileProgressItem) {
               FileProgressItem statusItem = (FileProgressItem) element;
               return statusItem.getStatusText();
            }

         default:
            return null;
      }
   }
}
