/*
 * Kinds of tree node, whose declaration order sets NodeComparator's sorting.
 */
package com.lanvavo.ui.model.files.tree.node;

public enum NodeKind {
   RECYCLE_BIN,
   FILE,
   DIRECTORY,
   NODE,
   ROOT
}
