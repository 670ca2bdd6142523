/*
 * Merges the Help entries of any number of HelpLists into one new mutable list, skipping null
 * lists, and sorts it with HelpLikelihoodComparator. Collections.sort is stable, so entries that
 * compare as equal keep their input order.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.Help;
import com.lanvavo.protocol.ClientAPIProtos.HelpList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HelpListHelper {

    public static List<Help> combineAndSortOnLikelihood(HelpList... lists) {
        List<Help> combinedHelpList = new ArrayList<>();
        for(HelpList helpList : lists) {
            if(helpList != null) {
                for(Help help : helpList.getHelpList()) {
                    combinedHelpList.add(help);
                }
            }
        }
        Collections.sort(combinedHelpList, createLikelihoodComparator());
        return combinedHelpList;
    }

    private static Comparator<Help> createLikelihoodComparator() {
        return new HelpLikelihoodComparator();
    }
}
