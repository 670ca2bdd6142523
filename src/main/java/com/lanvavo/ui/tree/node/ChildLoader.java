package com.lanvavo.ui.tree.node;

import com.lanvavo.logging.PathLogFormatter;

/**
 * Background task that loads a node's children. Exceptions are logged, not rethrown.
 */
class ChildLoader implements Runnable {
   final FileNode node;

   ChildLoader(FileNode node) {
      this.node = node;
   }

   public void run() {
      try {
         node.loadChildren();
      } catch (Exception e) {
         PathLogFormatter.logException(FileNode.class, e);
      }
   }
}
