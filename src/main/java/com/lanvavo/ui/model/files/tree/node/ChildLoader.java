/*
 * Runs a tree node's child loading as a task, logging any exception against FileTreeNode instead
 * of letting it escape the running thread.
 */
package com.lanvavo.ui.model.files.tree.node;

import com.lanvavo.logging.PathLogFormatter;

class ChildLoader implements Runnable {
   final FileTreeNode node;

   ChildLoader(FileTreeNode node) {
      this.node = node;
   }

   public void run() {
      try {
         node.loadChildren();
      } catch (Exception e) {
         PathLogFormatter.logException(FileTreeNode.class, e);
      }
   }
}
