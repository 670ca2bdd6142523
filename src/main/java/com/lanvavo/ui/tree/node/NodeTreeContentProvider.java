package com.lanvavo.ui.tree.node;

import com.lanvavo.protocol.CommonProtos.LogSubType;
import com.lanvavo.protocol.CommonProtos.LogType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.eclipse.c.i.bu;
import org.eclipse.c.i.dk;

public class NodeTreeContentProvider implements bu {

   private static final Logger log = LoggerFactory.getLogger(NodeTreeContentProvider.class);

   public void a() {
   }


   public void a(dk viewer, Object oldInput, Object newInput) {
   }

   /**
    * Returns the node's children as an array. Any exception is logged and null is returned.
    */
   public Object[] a(Object parent) {
      try {
         FileNode node = (FileNode) parent;
         List subfiles = node.getChildren();
         return subfiles.toArray();
      } catch (Exception e) {
         log.error("An error occurred while calling getChildren", CommonProtos.LogType.UITree, CommonProtos.LogSubType.Call, e);
         return null;
      }
   }

   public Object b(Object element) {
      return ((FileNode) element).getParent();
   }

   /**
    * Also true for directories not yet loaded, since hasChildren assumes children until loaded and
    * schedules the load.
    */
   public boolean c(Object element) {
      return ((FileNode) element).hasChildren();
   }

   /* Just delegates to #getChildren. */
   public Object[] d(Object element) {
      return a(element);
   }


}
