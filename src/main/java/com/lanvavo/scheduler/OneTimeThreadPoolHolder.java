/*
 * Holds the shared executor, created when this class first initializes.
 */
package com.lanvavo.scheduler;

class OneTimeThreadPoolHolder {
    public static OneTimeThreadPoolExecutor instance = new OneTimeThreadPoolExecutor();
}
