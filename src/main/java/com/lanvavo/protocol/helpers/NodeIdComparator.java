/*
 * Orders NodeID messages by numeric id with Long.compare, which avoids subtraction overflow;
 * negative ids sort before positive ones.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;

import java.io.Serializable;
import java.util.Comparator;

class NodeIdComparator implements Serializable, Comparator<CommonProtos.NodeID> {

  public int compareIds(CommonProtos.NodeID nodeID1, CommonProtos.NodeID nodeID2) {
    return Long.compare(nodeID1.getId(), nodeID2.getId());
  }

  @Override
  public int compare(CommonProtos.NodeID o1, CommonProtos.NodeID o2) {
    return compareIds(o1, o2);
  }
}
