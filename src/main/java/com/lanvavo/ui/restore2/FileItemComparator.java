/*
 * Sorts restore progress items by kind in reverse enum order, so NODE comes first, then DIRECTORY,
 * then FILE, and breaks ties by case-insensitive name.
 */
package com.lanvavo.ui.restore2;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class FileItemComparator extends ViewerComparator {

   public FileItemComparator() {
   }

   public int compare(Viewer viewer, Object o1, Object o2) {
      FileProgressItem fi1 = (FileProgressItem) o1;
      FileProgressItem fi2 = (FileProgressItem) o2;

      // fi2 is compared against fi1 so that the higher ordinal sorts first.
      int result = fi2.getKind().compareTo(fi1.getKind());
      if (result != 0) {
         return result;
      }

      return fi1.getName().compareToIgnoreCase(fi2.getName());
   }
}
