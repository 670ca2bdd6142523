package com.lanvavo.ui.restore2;

import org.eclipse.c.i.bg;
import org.eclipse.c.i.bt;
import org.eclipse.swt.graphics.Image;

public class FileLabelProvider implements bt {

   /**
    * Column 0 shows the item icon; other columns show none.
    */
   public Image a(Object element, int columnIndex) {
      switch (columnIndex) {
         case 0:
            FileProgressItem progressItem = (FileProgressItem) element;
            return progressItem.getIcon();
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

   /**
    * Column 0 is the label with its size and column 1 the status text. Other columns are empty.
    */
   public String b(Object element, int columnIndex) {
      switch (columnIndex) {
         case 0:
            FileProgressItem progressItem = (FileProgressItem) element;
            return progressItem.getLabel();
         case 1:
            if (element instanceof FileProgressItem) {
               FileProgressItem progressItem2 = (FileProgressItem) element;
               return progressItem2.getStatusText();
            }

         default:
            return null;
      }
   }
}
