package com.lanvavo.ui.tree.node;

import org.eclipse.c.i.dk;
import org.eclipse.c.i.dv;

public class NodeComparator extends dv {

   public NodeComparator() {
   }

   /**
    * Kinds sort in reverse declaration order: ROOT, NODE, DIRECTORY, FILE, then RECYCLE_BIN. Ties
    * are broken by name, ignoring case.
    */
   public int a(dk viewer, Object o1, Object o2) {
      FileNode fi1 = (FileNode) o1;
      FileNode fi2 = (FileNode) o2;

      int result = fi2.getKind().compareTo(fi1.getKind());
      if (result != 0) {
         return result;
      }

      return fi1.getName().compareToIgnoreCase(fi2.getName());
   }
}
