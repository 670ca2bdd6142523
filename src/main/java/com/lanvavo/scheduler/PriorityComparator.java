/*
 * Orders tasks by ascending priority, treating any task not wrapped in PrioritizedTask as 5.
 * Example: priority 1 against an unwrapped task gives 1 - 5 = -4, so it sorts first.
 */
package com.lanvavo.scheduler;

import java.util.Comparator;

class PriorityComparator implements Comparator {

    public int comparePriority(final Runnable task1, final Runnable task2) {
        int prio1 = 5, prio2 = 5;
        if (task1 instanceof PrioritizedTask) {
            prio1 = ((PrioritizedTask) task1).priority;
        }
        if (task2 instanceof PrioritizedTask) {
            prio2 = ((PrioritizedTask) task2).priority;
        }
        return prio1 - prio2;
    }

    @Override
    public int compare(final Object task1, final Object task2) {
        return comparePriority((Runnable) task1, (Runnable) task2);
    }
}
