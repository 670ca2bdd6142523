package com.lanvavo.ui.restore2;

import org.eclipse.c.i.dk;
import org.eclipse.c.i.dv;

public class FileItemComparator extends dv {

   public FileItemComparator() {
   }

   /**
    * Kinds sort in reverse declaration order: NODE, DIRECTORY, then FILE. Ties are broken by name,
    * ignoring case.
    */
   public int a(dk viewer, Object o1, Object o2) {
      FileProgressItem fi1 = (FileProgressItem) o1;
      FileProgressItem fi2 = (FileProgressItem) o2;

      int result = fi2.getKind().compareTo(fi1.getKind());
      if (result != 0) {
         return result;
      }

      return fi1.getName().compareToIgnoreCase(fi2.getName());
   }
}
