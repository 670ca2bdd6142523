/*
 * Kinds of progress item, whose order sets FileItemComparator's sorting.
 */
package com.lanvavo.ui.restore2;

public enum FileKind {
   FILE,
   DIRECTORY,
   NODE
}
