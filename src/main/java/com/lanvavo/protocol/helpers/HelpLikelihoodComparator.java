/*
 * Sorts Help messages by likelihood, highest first.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;

import java.util.Comparator;

final class HelpLikelihoodComparator implements Comparator<ClientAPIProtos.Help> {

  /**
   * Reverses the natural order: likelihoods 0.8 and 0.3 give -1, so the 0.8 entry sorts ahead, and
   * equal values give 0.
   */
  public int compareLikelihood(ClientAPIProtos.Help help1, ClientAPIProtos.Help help2) {
    if (help1.getLikelihood() < help2.getLikelihood()) {
      return 1;
    } else if (help1.getLikelihood() > help2.getLikelihood()) {
      return -1;
    }
    return 0;
  }

  @Override
  public int compare(ClientAPIProtos.Help o1, ClientAPIProtos.Help o2) {
    return compareLikelihood(o1, o2);
  }
}
