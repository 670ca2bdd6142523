package com.lanvavo.ui.tree.node;

import org.eclipse.c.i.bg;
import org.eclipse.c.i.bt;
import org.eclipse.swt.graphics.Image;

public class NodeLabelProvider implements bt {

   /**
    * Only column 0 has an icon; every other column gets null.
    */
   public Image a(Object element, int columnIndex) {
      switch (columnIndex) {
         case 0:
            return ((FileNode) element).getIcon();
         default:
            return null;
      }
   }

   /**
    * Only column 0 has text, the node label; every other column gets null.
    */
   public String b(Object element, int columnIndex) {
      switch (columnIndex) {
         case 0:
            return ((FileNode) element).getLabel();
         default:
            return null;
      }
   }

   public void a(bg listener) {
   }

   public void a() {
   }

   public void b(bg listener) {
   }

}
