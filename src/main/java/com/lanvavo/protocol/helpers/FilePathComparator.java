/*
 * Orders FilePath messages by their path strings with String.compareTo, so the order is
 * lexicographic by UTF-16 code unit and case-sensitive.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;

import java.io.Serializable;
import java.util.Comparator;

class FilePathComparator implements Serializable, Comparator<CommonProtos.FilePath> {

  public int comparePaths(CommonProtos.FilePath filePath1, CommonProtos.FilePath filePath2) {
    return filePath1.getPath().compareTo(filePath2.getPath());
  }

  @Override
  public int compare(CommonProtos.FilePath o1, CommonProtos.FilePath o2) {
    return comparePaths(o1, o2);
  }
}
